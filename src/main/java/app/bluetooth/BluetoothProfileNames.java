/*
 * Holds two kinds of lookup data: groups of integer codes kept as public sets, and a switch that
 * turns a profile id into a readable label. The sets are filled once by the static initializer
 * when the class first loads. profileName keeps no state: it takes an id and returns null, one of
 * 24 labels, or a fallback string. The ids that BluetoothUuids.getProfileId returns fall within
 * the range it handles.
 */
package app.bluetooth;

import java.util.Arrays;
import java.util.HashSet;

public abstract class BluetoothProfileNames {

    /**
     * Each field is a raw HashSet of Integer and holds null until the static block below assigns
     * it. The fields are not final, so a later reassignment would be seen by every reader.
     */
    public static HashSet CODE_SET_112; // { 112, 113, 115 }
    public static HashSet CODE_SET_114; // { 114, 116 }
    public static HashSet CODE_SET_128; // { 128, 129, 130, 131 }
    public static HashSet CODE_SET_126; // { 126, 126, 134, 135, 136, 137 }
    public static HashSet CODE_SET_105; // { 105 }
    public static HashSet CODE_SET_108; // { 108 }
    public static HashSet CODE_SET_132; // { 132, 133 }
    public static HashSet CODE_SET_110; // { 110, 120 }
    public static HashSet CODE_SET_164; // { 164, 165, 166 }
    public static HashSet CODE_SET_107; // { 107 }
    public static HashSet CODE_SET_150; // { 150, 149, 148 }
    public static HashSet CODE_SET_125; // { 125, 123, 124 }
    public static HashSet CODE_SET_147; // { 147 }
    public static HashSet CODE_SET_103; // { 103 }
    public static HashSet CODE_SET_106; // { 106, 109 }
    public static HashSet CODE_SET_161; // { 161, 162, 163 }

    static {
        // Arrays.asList needs boxed values, so each array is Integer[]. The HashSet copies them,
        // so membership uses Integer equality and the array order is not kept.
        CODE_SET_112 = new HashSet(Arrays.asList(new Integer[] { 112, 113, 115 }));
        CODE_SET_114 = new HashSet(Arrays.asList(new Integer[] { 114, 116 }));
        CODE_SET_128 = new HashSet(Arrays.asList(new Integer[] { 128, 129, 130, 131 }));
        // The value 126 appears twice in the array, but a HashSet keeps one copy, so this set ends
        // up with five members.
        CODE_SET_126 = new HashSet<>(Arrays.asList(new Integer[] { 126, 126, 134, 135, 136, 137 }));
        CODE_SET_105 = new HashSet(Arrays.asList(new Integer[] { 105 }));
        CODE_SET_108 = new HashSet(Arrays.asList(new Integer[] { 108 }));
        CODE_SET_132 = new HashSet(Arrays.asList(new Integer[] { 132, 133 }));
        CODE_SET_110 = new HashSet(Arrays.asList(new Integer[] { 110, 120 }));
        CODE_SET_164 = new HashSet(Arrays.asList(new Integer[] { 164, 165, 166 }));
        CODE_SET_107 = new HashSet(Arrays.asList(new Integer[] { 107 }));
        CODE_SET_150 = new HashSet(Arrays.asList(new Integer[] { 150, 149, 148 }));
        CODE_SET_125 = new HashSet(Arrays.asList(new Integer[] { 125, 123, 124 }));
        CODE_SET_147 = new HashSet(Arrays.asList(new Integer[] { 147 }));
        CODE_SET_103 = new HashSet(Arrays.asList(new Integer[] { 103 }));
        CODE_SET_106 = new HashSet(Arrays.asList(new Integer[] { 106, 109 }));
        CODE_SET_161 = new HashSet(Arrays.asList(new Integer[] { 161, 162, 163 }));
    }

    /**
     * Maps an id to a label by exact match only; the switch itself is the only range check.
     */
    public static String profileName(final int profileId) {
        switch (profileId) {
            // -1 yields null rather than the fallback text, so profileName(getProfileId(u)) for an
            // unrecognised UUID u returns null, not "Wrong Profile Name".
            case -1:
                return null;
            case 1:
                return "Advanced Audio Distribution (A2DP)";
            case 2:
                return "Audio/Video Remote Control (AVRCP)";
            case 3:
                return "Basic Imaging (BIP)";
            case 4:
                return "Basic Printing";
            case 5:
                return "Device Identification (DI)";
            case 6:
                return "Dial-Up Network (DUN)";
            case 7:
                return "File Transfer (FTP)";
            case 8:
                return "Generic Audio/Video Distribution (GAVDP)";
            case 9:
                return "Generic Object (GOEP)";
            case 10:
                return "Hands-Free (HFP)";
            case 11:
                return "Hard Copy Cable Replacement (HCRP)";
            case 12:
                return "Health Device (HDP)";
            case 13:
                return "Headset (HSP)";
            case 14:
                return "Human Interface Device (HID)";
            case 15:
                return "Message Access (MAP)";
            case 16:
                return "Multi Specification (MPS)";
            case 17:
                return "Object Push (OPP)";
            case 18:
                return "Phone Book Access (PBAP)";
            case 19:
                return "Personal Area Network (PAN)";
            case 20:
                return "SIM Access (SAP)";
            case 21:
                return "Service Discovery Application (SDAP)";
            case 22:
                return "Serial Port (SPP)";
            case 23:
                return "Synchronization (SYNC)";
            case 24:
                return "Video Distribution (VDP)";
            // Any other id, such as 0, 25 or -2, gets this fixed text instead of null, so a caller
            // that only tests for null catches only the -1 case.
            default:
                return "Wrong Profile Name";
        }
    }
}
