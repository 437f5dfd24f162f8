// Stand-in for the host platform's id generator: the store's global ids.
package kd.bos.id;

import standin.Store;

public class ID {

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
