/*
 * Hosts the interim payment pages in a ViewPager2 with tabs. The record id and the start page both
 * come from the fragment arguments: the id goes to the adapter for the transaction list, and
 * view_id picks the tab shown first.
 */
package com.gardara.easy.interestcalculator.ui.interimpay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.gardara.easy.interestcalculator.R;

import java.util.Objects;

public class InterimPayViewPager extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interim_pay_view_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        InterimPayPagerAdapter pagerAdapter = new InterimPayPagerAdapter(this);

        ViewPager2 viewPager = view.findViewById(R.id.vp_interim_pager);
        viewPager.setAdapter(pagerAdapter);

        // requireArguments throws when the fragment has no arguments. A missing record_id or
        // view_id reads as 0, which opens the payment form.
        Bundle bundle = requireArguments();
        long recordId = bundle.getLong("record_id");
        int viewId = bundle.getInt("view_id");

        pagerAdapter.setRecordId(recordId);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);

        // Tab titles follow the adapter positions, 0 for the payment form and 1 for the
        // transaction list; attach links the tabs to the pager.
        new TabLayoutMediator(tabLayout, viewPager, (tab, i) -> {
            switch (i) {
                case 0:
                    tab.setText(R.string.add_interim_payment);
                    break;
                case 1:
                    tab.setText(R.string.interim_transaction);
                    break;
            }
        }).attach();

        // Passing false jumps straight to the page with no scroll animation.
        viewPager.setCurrentItem(viewId, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the pager leaves the screen.
        hideKeyboard();
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null; the NullPointerException that follows is caught and
            // dropped.
            if (imm.isAcceptingText())
                imm.hideSoftInputFromWindow(Objects.requireNonNull(requireActivity().getCurrentFocus()).getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.getLocalizedMessage();
        }
    }
}
