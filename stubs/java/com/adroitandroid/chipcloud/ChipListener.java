// Stand-in for the ChipCloud library, which no registry serves: callback for chip taps, by the
// chip's position in the order the chips were added.
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
