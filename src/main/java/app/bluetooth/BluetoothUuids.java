/*
 * Maps a Bluetooth service UUID to a small integer profile id. The class defines many ParcelUuid
 * constants and, in its static initializer, groups some of them into one set per profile id.
 * getProfileId then tests a given value against those sets in a fixed order and returns the id of
 * the set that holds it, or -1. Many constants belong to no set, so they, like any unknown value,
 * map to -1. The ids returned line up with the cases of BluetoothProfileNames.profileName, which
 * turns them into labels.
 */
package app.bluetooth;

import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.HashSet;

public abstract class BluetoothUuids {

	/**
	 * Each constant is final and set by its field initializer as the class loads, before the
	 * static block at the end reads it. All but UUID_74EC2172 share the same trailing groups and
	 * differ only in the first eight hex digits, and the name repeats the last four of those.
	 */
	public static final ParcelUuid UUID_110D = ParcelUuid.fromString("0000110D-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_110B = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_110A = ParcelUuid.fromString("0000110A-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_112C = ParcelUuid.fromString("0000112C-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_110E = ParcelUuid.fromString("0000110E-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_110C = ParcelUuid.fromString("0000110C-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_0000 = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");
	/**
	 * UUID.fromString reads hex digits without regard to case, so the lowercase f here gives the
	 * same value an uppercase F would.
	 */
	public static final ParcelUuid UUID_000F = ParcelUuid.fromString("0000000f-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1122 = ParcelUuid.fromString("00001122-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1001 = ParcelUuid.fromString("00001001-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1128 = ParcelUuid.fromString("00001128-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1109 = ParcelUuid.fromString("00001109-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1103 = ParcelUuid.fromString("00001103-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1118 = ParcelUuid.fromString("00001118-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1120 = ParcelUuid.fromString("00001120-0000-1000-8000-00805F9B34FB");
	/**
	 * The per-profile sets sit among the constants but stay null until the static block assigns
	 * them. The number in each name is the id getProfileId returns when that set holds the UUID.
	 * They are not final, so a later reassignment would change what getProfileId reports.
	 */
	public static HashSet UUIDS_FOR_PROFILE_6;
	public static final ParcelUuid UUID_1301 = ParcelUuid.fromString("00001301-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1300 = ParcelUuid.fromString("00001300-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1302 = ParcelUuid.fromString("00001302-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1111 = ParcelUuid.fromString("00001111-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1117 = ParcelUuid.fromString("00001117-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1203 = ParcelUuid.fromString("00001203-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1202 = ParcelUuid.fromString("00001202-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1201 = ParcelUuid.fromString("00001201-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1204 = ParcelUuid.fromString("00001204-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1126 = ParcelUuid.fromString("00001126-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1127 = ParcelUuid.fromString("00001127-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_111E = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_111F = ParcelUuid.fromString("0000111F-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1125 = ParcelUuid.fromString("00001125-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1108 = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1112 = ParcelUuid.fromString("00001112-0000-1000-8000-00805F9B34FB");
	public static HashSet UUIDS_FOR_PROFILE_10;
	public static HashSet UUIDS_FOR_PROFILE_13;
	public static final ParcelUuid UUID_1124 = ParcelUuid.fromString("00001124-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_111A = ParcelUuid.fromString("0000111A-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_111C = ParcelUuid.fromString("0000111C-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_111D = ParcelUuid.fromString("0000111D-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_111B = ParcelUuid.fromString("0000111B-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1110 = ParcelUuid.fromString("00001110-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1104 = ParcelUuid.fromString("00001104-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1107 = ParcelUuid.fromString("00001107-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1102 = ParcelUuid.fromString("00001102-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1134 = ParcelUuid.fromString("00001134-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1132 = ParcelUuid.fromString("00001132-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1133 = ParcelUuid.fromString("00001133-0000-1000-8000-00805F9B34FB");
	public static HashSet UUIDS_FOR_PROFILE_15;
	public static final ParcelUuid UUID_1116 = ParcelUuid.fromString("00001116-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1106 = ParcelUuid.fromString("00001106-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1105 = ParcelUuid.fromString("00001105-0000-1000-8000-00805F9B34FB");
	public static HashSet UUIDS_FOR_PROFILE_17;
	public static final ParcelUuid UUID_1115 = ParcelUuid.fromString("00001115-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1130 = ParcelUuid.fromString("00001130-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_112E = ParcelUuid.fromString("0000112E-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_112F = ParcelUuid.fromString("0000112F-0000-1000-8000-00805F9B34FB");
	public static HashSet UUIDS_FOR_PROFILE_19;
	public static HashSet UUIDS_FOR_PROFILE_18;
	public static final ParcelUuid UUID_1200 = ParcelUuid.fromString("00001200-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1123 = ParcelUuid.fromString("00001123-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1002 = ParcelUuid.fromString("00001002-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1119 = ParcelUuid.fromString("00001119-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1121 = ParcelUuid.fromString("00001121-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_112D = ParcelUuid.fromString("0000112D-0000-1000-8000-00805F9B34FB");
	public static HashSet UUIDS_FOR_PROFILE_20;
	public static final ParcelUuid UUID_1101 = ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1000 = ParcelUuid.fromString("00001000-0000-1000-8000-00805F9B34FB");
	public static HashSet UUIDS_FOR_PROFILE_22;
	public static HashSet UUIDS_FOR_PROFILE_23;
	public static final ParcelUuid UUID_112A = ParcelUuid.fromString("0000112A-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_112B = ParcelUuid.fromString("0000112B-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1206 = ParcelUuid.fromString("00001206-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1205 = ParcelUuid.fromString("00001205-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_110F = ParcelUuid.fromString("0000110F-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1129 = ParcelUuid.fromString("00001129-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1305 = ParcelUuid.fromString("00001305-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1304 = ParcelUuid.fromString("00001304-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1303 = ParcelUuid.fromString("00001303-0000-1000-8000-00805F9B34FB");
	public static final ParcelUuid UUID_1113 = ParcelUuid.fromString("00001113-0000-1000-8000-00805F9B34FB");
	/**
	 * This is the only constant that does not share the common trailing groups. It is in no
	 * profile set, so getProfileId gives -1 for it.
	 */
	public static final ParcelUuid UUID_74EC2172 = ParcelUuid.fromString("74ec2172-0bad-4d01-8f77-997b2be0722a");
	public static final ParcelUuid UUID_1114 = ParcelUuid.fromString("00001114-0000-1000-8000-00805F9B34FB");
	public static HashSet UUIDS_FOR_PROFILE_1;
	public static HashSet UUIDS_FOR_PROFILE_2;
	public static HashSet UUIDS_FOR_PROFILE_3;
	public static HashSet UUIDS_FOR_PROFILE_4;
	public static HashSet UUIDS_FOR_PROFILE_24;
	public static HashSet UUIDS_FOR_PROFILE_7;

	static {
		// Java runs static field initializers and static blocks in textual order, so this block
		// sees every constant declared above it. If it were moved above a constant it uses, that
		// set would receive null, and getProfileId(null) would then match it.
		UUIDS_FOR_PROFILE_1 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_110A, UUID_110B, UUID_110D }));
        UUIDS_FOR_PROFILE_2 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_110C, UUID_110E }));
        UUIDS_FOR_PROFILE_3 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_111A, UUID_111B, UUID_111C, UUID_111D }));
        // Profile 4 takes the six consecutive constants 1118 through 1123, the largest group.
        UUIDS_FOR_PROFILE_4 = new HashSet(
                Arrays.asList(new ParcelUuid[] { UUID_1118, UUID_1119, UUID_1120, UUID_1121, UUID_1122, UUID_1123 }));
        // Single-element sets keep getProfileId uniform: every id is tested with contains,
        // whatever the size of its group.
        UUIDS_FOR_PROFILE_6 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_1103 }));
        // This set is built before profile 7's, yet getProfileId checks it last. No UUID is in two
        // sets, so neither the build order nor the check order changes any result.
        UUIDS_FOR_PROFILE_24 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_1303, UUID_1304, UUID_1305 }));
        UUIDS_FOR_PROFILE_7 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_1106 }));
        UUIDS_FOR_PROFILE_10 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_111E, UUID_111F }));
        UUIDS_FOR_PROFILE_13 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_1108, UUID_1112 }));
        UUIDS_FOR_PROFILE_15 = new HashSet(
                Arrays.asList(new ParcelUuid[] { UUID_1132, UUID_1133, UUID_1134 }));
        UUIDS_FOR_PROFILE_17 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_1105 }));
        UUIDS_FOR_PROFILE_19 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_1117, UUID_1115, UUID_1116 }));
        UUIDS_FOR_PROFILE_18 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_1130, UUID_112F, UUID_112E }));
        UUIDS_FOR_PROFILE_20 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_112D }));
        UUIDS_FOR_PROFILE_22 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_1101 }));
        UUIDS_FOR_PROFILE_23 = new HashSet(Arrays.asList(new ParcelUuid[] { UUID_1104, UUID_1107 }));
	}

	/**
	 * Tests the sets one after another with HashSet.contains, which relies on equals and hashCode.
	 * A ParcelUuid made elsewhere from the same string therefore matches the constant. Because no
	 * UUID sits in two sets, at most one test can succeed, and the order only affects how many of
	 * the at most sixteen lookups run.
	 */
	public static int getProfileId(final Parcelable uuid) {
		// Example: a ParcelUuid parsed from the string of UUID_110B is found here, and the method
		// returns 1 without touching the later sets.
		if (UUIDS_FOR_PROFILE_1.contains(uuid)) {
			return 1;
		}
		if (UUIDS_FOR_PROFILE_2.contains(uuid)) {
			return 2;
		}
		if (UUIDS_FOR_PROFILE_3.contains(uuid)) {
			return 3;
		}
		if (UUIDS_FOR_PROFILE_4.contains(uuid)) {
			return 4;
		}
		// Ids 5, 8, 9, 11, 12, 14, 16 and 21 have no set, so this method never returns them, even
		// though profileName has labels for them.
		if (UUIDS_FOR_PROFILE_6.contains(uuid)) {
			return 6;
		}
		if (UUIDS_FOR_PROFILE_7.contains(uuid)) {
			return 7;
		}
		if (UUIDS_FOR_PROFILE_10.contains(uuid)) {
			return 10;
		}
		if (UUIDS_FOR_PROFILE_13.contains(uuid)) {
			return 13;
		}
		if (UUIDS_FOR_PROFILE_15.contains(uuid)) {
			return 15;
		}
		if (UUIDS_FOR_PROFILE_17.contains(uuid)) {
			return 17;
		}
		if (UUIDS_FOR_PROFILE_18.contains(uuid)) {
			return 18;
		}
		if (UUIDS_FOR_PROFILE_19.contains(uuid)) {
			return 19;
		}
		if (UUIDS_FOR_PROFILE_20.contains(uuid)) {
			return 20;
		}
		if (UUIDS_FOR_PROFILE_22.contains(uuid)) {
			return 22;
		}
		if (UUIDS_FOR_PROFILE_23.contains(uuid)) {
			return 23;
		}
		if (UUIDS_FOR_PROFILE_24.contains(uuid)) {
			return 24;
		}
		// Reached for null, for constants left out of every set such as UUID_110F or UUID_1124,
		// and for any other value. profileName maps this -1 to null.
		return -1;
	}
}
