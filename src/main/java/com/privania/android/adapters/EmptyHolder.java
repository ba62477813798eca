/*
 * Package-private holder class with no state and an empty constructor.
 */
package com.privania.android.adapters;

class EmptyHolder {

    EmptyHolder() {

    }

}
