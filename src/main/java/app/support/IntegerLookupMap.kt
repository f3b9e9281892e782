/*
 * A HashMap filled at construction that maps keys 1 to 15 to themselves and 16 to 15; any other
 * key gives null.
 */
package app.support

class IntegerLookupMap : HashMap<Int, Int>() {

    init {
        put(1, 1)
        put(2, 2)
        put(3, 3)
        put(4, 4)
        put(5, 5)
        put(6, 6)
        put(7, 7)
        put(8, 8)
        put(9, 9)
        put(10, 10)
        put(11, 11)
        put(12, 12)
        put(13, 13)
        put(14, 14)
        put(15, 15)
        put(16, 15)
    }

}
