/*
 * Binds saved interim payments to rows of a RecyclerView and reports remark taps to a listener.
 * Each TransactionRecord field goes to a fixed view, following the slots the payment form fills
 * when it saves.
 */
package com.gardara.easy.interestcalculator.ui.interimpay;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.model.TransactionRecord;

import java.util.List;

public class TransactionRecordAdapter extends RecyclerView.Adapter<TransactionRecordAdapter.TransactionViewHolder> {

    /**
     * The adapter keeps the list reference it is given; getItemCount reads its size.
     */
    private final List<TransactionRecord> transactions;
    private final RemarkClickListener remarkListener;

    public TransactionRecordAdapter(List<TransactionRecord> transactions, RemarkClickListener remarkListener) {
        this.transactions = transactions;
        this.remarkListener = remarkListener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        // name, tag, date, amount, account and category carry the principal, duration, total,
        // payment, remainder and return date, as the payment form saves them.
        TransactionRecord transactionRecord = transactions.get(position);

        holder.principalView.setText(transactionRecord.getName());
        holder.durationView.setText(transactionRecord.getTag());

        holder.totalView.setText(transactionRecord.getDate());
        holder.interimPayView.setText(transactionRecord.getAmount());
        holder.remainingView.setText(transactionRecord.getAccount());
        holder.dateView.setText(transactionRecord.getCategory());

        // A new listener is set on every bind, so a recycled row reports the remark of the record
        // now bound to it.
        holder.remarkIcon.setOnClickListener(v -> remarkListener.onRemarkClick(transactionRecord.getReference()));
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interim_record_row, parent, false);

        return new TransactionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Implemented by InterimTransactionsFragment; the message is the record's reference field,
     * which can be null or empty.
     */
    interface RemarkClickListener {
        void onRemarkClick(String message);
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public TextView principalView;
        public TextView totalView;
        public TextView durationView;
        public TextView interimPayView;
        public TextView remainingView;
        public TextView dateView;
        public ImageView remarkIcon;

        /**
         * Each view is looked up once per row, and every later bind reuses it.
         */
        public TransactionViewHolder(View v) {
            super(v);
            principalView = v.findViewById(R.id.tv_principle_amount);
            totalView = v.findViewById(R.id.tv_total_amount);
            durationView = v.findViewById(R.id.tv_duration);
            interimPayView = v.findViewById(R.id.tv_interim_pay_amount);
            remainingView = v.findViewById(R.id.tv_remaining_amount);
            dateView = v.findViewById(R.id.tv_interim_date);
            remarkIcon = v.findViewById(R.id.iv_remark);
        }
    }
}
