/*
 * Builds a PDF report from saving records picked elsewhere and opens it in a PDF viewer. The
 * records arrive through an activity-scoped PdfRecordsViewModel, and the checkbox listeners set
 * three flags for the optional grand total, date and app signature. A click first secures
 * write-storage permission through the dialogs or a system request, then a worker thread fills a
 * SavingSummary and passes it to PdfGenerator. Once that returns, the main thread dismisses the
 * loading dialog and opens the file through FileProvider. The fields written on the worker thread,
 * fileName above all, are read later by openGeneratedPdf, so that order must hold.
 */
package com.gardara.easy.interestcalculator.ui.pdfview;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.gardara.easy.interestcalculator.R;
import com.gardara.easy.interestcalculator.model.CalculationSavingRecord;
import com.gardara.easy.interestcalculator.model.SavingSummary;
import com.gardara.easy.interestcalculator.utils.PdfGenerator;
import com.gardara.easy.interestcalculator.utils.ProgressDialogHelper;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class PdfCreationFragment extends Fragment {
    private Context context;
    private EditText fileNameInput;
    /**
     * Before the first request, the system reports no rationale needed, so this flag tells that
     * case apart from a later "don't ask again" state, which gets the settings dialog instead.
     */
    private boolean firstPermissionRequest = true;
    /**
     * Set on the worker thread by generatePdf and read back by openGeneratedPdf to find fileName
     * plus ".pdf" in the app's external "PDF" folder.
     */
    private String fileName;
    private ProgressDialogHelper loadingDialog;
    private boolean addGrandTotal = true;
    private boolean addDate = true;
    private boolean addAppSignature = true;

    private List<CalculationSavingRecord> selectedRecords;
    private NumberFormat numberFormat;
    private SavingSummary pdfReportSettings;

    private void onGenerateClicked() {
        // The final else pairs with this outer check, because the inner if already has its own
        // else; below API 23 the check is false and generation starts at once.
        if (isPermissionLacking(Manifest.permission.WRITE_EXTERNAL_STORAGE))

            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationaleDialog();
            } else {
                if (firstPermissionRequest) {
                    firstPermissionRequest = false;
                    requestStoragePermission();
                } else {
                    showPermissionDeniedDialog();
                }
            }
        else
            generatePdfInBackground();
    }

    private void generatePdf() {
        pdfReportSettings = new SavingSummary();
        // Surrounding spaces are trimmed, and an empty name falls back to "PDF_" plus the date
        // stamp.
        fileName = fileNameInput.getText().toString().trim();

        String fileNameSuffix = formatDateStamp();

        if (fileName.isEmpty()) {
            fileName = "PDF_" + fileNameSuffix;
        }

        pdfReportSettings.setTitle(fileName);

        if (addGrandTotal) {
            computeTotals();
        }
        if (addDate) {
            // The subtitle is the same stamp used for the default file name, so both show the same
            // day.
            pdfReportSettings.setSubtitle(fileNameSuffix);
        }
        if (addAppSignature) {
            pdfReportSettings.setCode("PDF is generated in Village Interest Calculator" + "\n" +
                    "Android App: https://store.example/android-app" + "\n" +
                    "iOS App: https://store.example/ios-app");
        }

        pdfReportSettings.setRecords(selectedRecords);
        PdfGenerator pdfGenerator = new PdfGenerator();
        try {
            // Any exception from generation is caught here, so the worker thread still goes on to
            // post openGeneratedPdf.
            pdfGenerator.generatePdfForSavedRecords(context, pdfReportSettings);
        } catch (Exception e) {
            // runs on a worker thread, so the toast is shown on the main thread
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, "Your Decice does not support this feature", Toast.LENGTH_LONG).show());
        }
    }

    private void generatePdfInBackground() {
        //show loading dialog
        loadingDialog = new ProgressDialogHelper(getActivity());
        loadingDialog.show();

        final Handler handler = new Handler(Looper.getMainLooper());
        // generatePdf runs off the main thread, and openGeneratedPdf is posted back only after it
        // returns, so the file is looked up after generation.
        new Thread(() -> {
            generatePdf();
            handler.post(() -> openGeneratedPdf());
        }).start();
    }

    private String formatDateStamp() {
        Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        // Locale.US keeps the short month name in English on any device, giving day, month number,
        // month name and year joined by " - ".
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd - MM (MMM) - yyyy", Locale.US);
        return dateFormat.format(instance.getTime());
    }

    /**
     * The principal amount, interest and total of each record are parsed and summed.
     * For example, "1,000" and "2,500.5" sum to 3500.5. If a field throws ParseException, the
     * fields of that record parsed before it stay in the sums and the rest are skipped.
     */
    private void computeTotals() {
        // With no records all three sums stay 0 and are stored as "0.0".
        float totalSum = 0;
        float interestSum = 0;
        float totalWithInterestSum = 0;
        for (CalculationSavingRecord items : selectedRecords) {
            try {
                String amount = items.getPrincipalAmount();
                // The en-IN format accepts Indian grouping, so "1,00,000" parses to 100000.
                float totalValue = Objects.requireNonNull(numberFormat.parse(amount)).floatValue();
                totalSum += totalValue;

                String interest = items.getInterest();
                float interestValue = Objects.requireNonNull(numberFormat.parse(interest)).floatValue();
                interestSum += interestValue;

                String totalWithInterest = items.getTotal();
                float totalWithInterestValue = Objects.requireNonNull(numberFormat.parse(totalWithInterest)).floatValue();
                totalWithInterestSum += totalWithInterestValue;

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The three sums go into the type, label and note fields as float text; for example,
        // 3500.5f becomes "3500.5".
        pdfReportSettings.setType(totalSum + "");
        pdfReportSettings.setLabel(interestSum + "");
        pdfReportSettings.setNote(totalWithInterestSum + "");
    }

    private void openAppSettings() {
        // Opens the system details screen for this package, where the user can grant storage
        // access by hand after a permanent denial.
        Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Permission Denied");
        alertDialogBuilder.setMessage(context.getString(R.string.storage_setting_req));
        // Not cancelable, so the user must pick one of the two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton("NOT NOW", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("SETTINGS", (dialog, which) -> {
                    openAppSettings();
                    dialog.dismiss();
                })
                .show();
    }

    private void requestStoragePermission() {
        // Request code 1001 is the one onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
    }

    private boolean isPermissionLacking(String permission) {
        // Below API 23, permissions are granted at install time, so nothing counts as lacking
        // there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionRationaleDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Permission Denied");
        alertDialogBuilder.setMessage(context.getString(R.string.storage_rationale));
        alertDialogBuilder.setCancelable(false);
        // "I'M SURE" only closes the dialog, while RETRY asks the system again.
        alertDialogBuilder.setNegativeButton("I'M SURE", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("RETRY", (dialog, which) -> {
                            requestStoragePermission();
                            dialog.dismiss();
                        }
                )
                .show();
    }

    private void openGeneratedPdf() {
        // Open the generated PDF document in default pdf reader
        loadingDialog.dismiss();
        File myFile = new File(context.getExternalFilesDir("PDF"), fileName + ".pdf");
        // The authority string must match a FileProvider declared for the app, and the file must
        // lie under one of its configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, "com.gardara.easy.interestcalculator.provider", myFile);
        Log.d("PdfCreationFragment", uri + "");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // Read access to the content URI is granted to whichever viewer handles the intent,
            // since that app cannot read this app's files directly.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("PdfCreationFragment", "viewGeneratePdfFile: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // Only the first entry is checked, since a single permission is requested; a denial
            // does nothing here and the next click leads to the dialogs.
            if (permissions.length > 0 && grantResults.length > 0
                    && (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                generatePdfInBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so a list passed to setRecords through the same activity's view
        // model reaches this fragment.
        PdfRecordsViewModel viewModel = new ViewModelProvider(requireActivity()).get(PdfRecordsViewModel.class);
        // Tied to the view lifecycle, so the latest list arrives when the view is active and the
        // observer is dropped when the view is destroyed.
        viewModel.getRecords().observe(getViewLifecycleOwner(), this::setSelectedRecords);
    }

    private void setSelectedRecords(List<CalculationSavingRecord> selectedRecords) {
        Log.d("PdfCreationFragment", "setSelectedPdfRecords: " + selectedRecords);
        this.selectedRecords = selectedRecords;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for dialogs, permission calls and file access, including the worker thread's call
        // to the generator.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pdf_creation_fragment, container, false);
        fileNameInput = rootView.findViewById(R.id.et_filename);

        CheckBox grandTotalInput = rootView.findViewById(R.id.cb_add_grand_total);
        CheckBox dateInput = rootView.findViewById(R.id.cb_add_date);
        CheckBox appSignatureInput = rootView.findViewById(R.id.cb_add_app_signature);

        Button generateInput = rootView.findViewById(R.id.bt_generate_pdf);

        // Used by computeTotals to parse the amount strings with Indian digit grouping.
        numberFormat = NumberFormat.getInstance(new Locale("en", "IN"));

        grandTotalInput.setOnCheckedChangeListener((buttonView, isChecked) -> addGrandTotal = isChecked);
        dateInput.setOnCheckedChangeListener((buttonView, isChecked) -> addDate = isChecked);
        appSignatureInput.setOnCheckedChangeListener((buttonView, isChecked) -> addAppSignature = isChecked);
        generateInput.setOnClickListener(v -> onGenerateClicked());

        return rootView;
    }
}
