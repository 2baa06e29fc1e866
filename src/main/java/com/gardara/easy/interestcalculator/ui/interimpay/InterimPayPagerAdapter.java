/*
 * Supplies the pages of the interim payment screen. Position 0 is the payment form, which gets its
 * record through the shared ViewModel; any other position is the transaction list for one record.
 */
package com.gardara.easy.interestcalculator.ui.interimpay;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

class InterimPayPagerAdapter extends FragmentStateAdapter {

    private long recordId;

    public InterimPayPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int i) {
        Fragment fragment;
        if (i == 0) {
            fragment = new InterimPayFragment();
        } else {
            fragment = new InterimTransactionsFragment();
            Bundle args = new Bundle();

            // recordId is read when the page is created, so it must be set before the adapter
            // creates the list page.
            args.putLong("record_id", recordId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }
}
