// Stand-in for SwipeBackFragment (me.yokeyword.swipebackfragment): an AndroidX Fragment whose
// attachToSwipeBack returns the fragment's view ready to show over the screen beneath it (it takes
// the touches on its area, so they do not reach that screen). There is no swipe-to-close gesture;
// Back closes the fragment.
package me.yokeyword.swipebackfragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public class SwipeBackFragment extends Fragment {

    protected View attachToSwipeBack(View view) {
        view.setClickable(true);
        return view;
    }
}
