/*
 * Base fragment that applies the app's language setting around creation and has an overridable
 * backConfirmed check that returns true by default.
 */
package com.fenmemex.android.base_compounds;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public boolean backConfirmed(){
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            ((App) requireActivity().getApplication()).handleLanguageValue(requireContext());
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        // Applied again after super.onCreate. A failure in either call, such as an application
        // that is not App, is printed and does not stop creation.
        try {
            ((App) requireActivity().getApplication()).handleLanguageValue(requireContext());
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
