// Stands in for DivKit's sight actions (m3.v9 in the app, with its visibility action m3.hd and
// disappear action m3.m2_2), which are not served here: each action holds its duration.
package m3

interface v9

class hd(val i: Z2.b_2<Long>) : v9

class m2_2(val a_6: Z2.b_2<Long>) : v9
