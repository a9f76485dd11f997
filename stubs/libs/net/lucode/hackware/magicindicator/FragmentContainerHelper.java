// Stand-in for MagicIndicator (not served here): passes a page selection to the indicator.
package net.lucode.hackware.magicindicator;

public class FragmentContainerHelper {
    private final MagicIndicator mMagicIndicator;
    private int mLastSelectedIndex = -1;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        mMagicIndicator = magicIndicator;
    }

    public void handlePageSelected(int selectedIndex) {
        if (mLastSelectedIndex == selectedIndex) return;
        mLastSelectedIndex = selectedIndex;
        mMagicIndicator.onPageSelected(selectedIndex);
    }
}
