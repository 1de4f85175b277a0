/*
 * Shows a membership card number for scanning. newInstance puts the raw and the grouped number
 * into the arguments. onCreateView shows the grouped text and starts a BarcodeGenerator on the raw
 * number. The generator's callbacks then swap the progress bar for the finished image. The close
 * button pops this screen off the parent's back stack.
 */
package net.lantavel.fragments.membership;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;

import net.lantavel.R;
import net.lantavel.fragments.common.BaseFragment;
import net.lantavel.utils.tasks.BarcodeGenerator;

/**
 * Full-screen loyalty card: the card number as a CODE_128 barcode with the grouped number under
 * it, and a close button that returns to the membership screen.
 */
public class BarcodeFragment extends BaseFragment implements View.OnClickListener, BarcodeGenerator.BarcodeGeneratorCallbacks {

    private static final String TAG = BarcodeFragment.class.getSimpleName();
    /**
     * Only this raw number is encoded in the barcode; the formatted value under it is for display
     * only, so spacing there does not affect scanning.
     */
    private static final String EXTRA_CARD_NUMBER = "CardNumber";
    private static final String EXTRA_FORMATTED_CARD_NUMBER = "FormattedCardNumber";

    private ImageView mBarcodeImage;
    private ProgressBar mProgress;

    public static Fragment newInstance(String cardNumber, String formattedCardNumber) {
        BarcodeFragment fragment = new BarcodeFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_CARD_NUMBER, cardNumber);
        args.putString(EXTRA_FORMATTED_CARD_NUMBER, formattedCardNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_barcode, container, false);
        mBarcodeImage = v.findViewById(R.id.barcodeImage);
        mProgress = v.findViewById(R.id.progress);
        ((TextView) v.findViewById(R.id.cardNumberTxt)).setText(getArguments().getString(EXTRA_FORMATTED_CARD_NUMBER));
        v.findViewById(R.id.closeBtn).setOnClickListener(this);

        // A new generator task starts each time the view is created, so a recreated view encodes
        // the number again instead of reusing an earlier bitmap.
        new BarcodeGenerator(getContext(), BarcodeFormat.CODE_128, 300f, 120f, this)
                .execute(getArguments().getString(EXTRA_CARD_NUMBER));
        return v;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPreGenerate() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostGenerate(Bitmap code, BarcodeFormat format) {
        // The result can arrive after the view has been destroyed, for example when the screen is
        // closed during generation. The progress and image fields would then point into a
        // discarded layout, so the bitmap is dropped.
        if (getView() == null) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        mBarcodeImage.setImageBitmap(code);
    }
}
