package net.lantavel.fragments.scanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import net.lantavel.R;
import net.lantavel.iClarityApi.AdvertLink;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;

/**
 * Reads codes from the camera one at a time, resolves each through the advert-link service and
 * shows the answer in a ScannerWithWebView. Decoding waits while a code is being resolved or its
 * result is shown; the dialog starts it again when it is dismissed.
 */
public class ScannerFragment extends Fragment implements BarcodeCallback {
    /**
     * The request code that onRequestPermissionsResult matches.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 98;

    private DecoratedBarcodeView mBarcodeView;
    private ProgressBar mProgress;
    /**
     * Set from outside through setIsScanResultShown while a result is on screen. While true, the
     * camera is not started and reads are ignored.
     */
    private boolean mIsScanResultShown = false;
    /**
     * True from a read code until its failure or the next reScan().
     */
    private boolean mIsResolving = false;
    /**
     * The permission is asked for at most once per instance. Later starts without it only show the
     * notice.
     */
    private boolean mPermissionRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanner, container, false);
        mBarcodeView = view.findViewById(R.id.barcode_scanner);
        mBarcodeView.setStatusText(getString(R.string.scanner_hint));
        mProgress = view.findViewById(R.id.scanner_progress);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera can start from here or from the host tab becoming visible.
        // shouldStartScanner() gates both.
        if (shouldStartScanner()) {
            startScanning();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera always stops when the screen pauses.
        stopScanning();
    }

    /**
     * The camera runs only while this screen is resumed, shown (a host tab that is not selected
     * reports false through its user-visible hint) and no result is on screen.
     */
    public boolean shouldStartScanner() {
        // A null parent means the screen is not hosted in a tab, so only its own state counts.
        return isResumed() && !mIsScanResultShown
                && (getParentFragment() == null || getParentFragment().getUserVisibleHint());
    }

    /**
     * Starts the camera and waits for one code. Without the camera permission it is asked for
     * once; the answer starts the camera or leaves a notice in the status line.
     */
    public void startScanning() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!mPermissionRequested) {
                mPermissionRequested = true;
                // The answer comes to onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            } else {
                mBarcodeView.setStatusText(getString(R.string.scanner_camera_permission));
            }
            return;
        }
        // The camera is resumed before the decoder is armed.
        mBarcodeView.resume();
        reScan();
    }

    public void stopScanning() {
        if (mBarcodeView != null) {
            mBarcodeView.pause();
        }
    }

    /**
     * Ready for the next code: the previous one is done with and the decoder waits for one more.
     */
    public void reScan() {
        mIsResolving = false;
        if (mBarcodeView != null) {
            // decodeSingle delivers one code only, so it has to be armed again for each code.
            mBarcodeView.decodeSingle(this);
        }
    }

    public void setIsScanResultShown(boolean isScanResultShown) {
        mIsScanResultShown = isScanResultShown;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial also passes through startScanning(). The permission was already asked for, so
        // the status notice is shown.
        if (requestCode == CAMERA_PERMISSION_REQUEST && shouldStartScanner()) {
            startScanning();
        }
    }

    /**
     * The decoder's callback, on the main thread, for each code the camera reads.
     */
    @Override
    public void barcodeResult(BarcodeResult result) {
        // Reads that arrive while a code is being resolved or shown are dropped.
        if (mIsResolving || mIsScanResultShown) {
            return;
        }
        resolveCode(result.getText(), result.getBarcodeFormat());
    }

    private void resolveCode(String code, BarcodeFormat format) {
        mIsResolving = true;
        mProgress.setVisibility(View.VISIBLE);
        // The code type goes as the format's enum name, e.g. "QR_CODE".
        IClarityApiClient.getInstanceForApplication(getContext()).getAdvertLink(code, format.toString(), new IClarityApiListener<AdvertLink>() {
            @Override
            public void success(AdvertLink advertLink) {
                // An answer that comes after the screen has left is dropped.
                if (!isAdded()) {
                    return;
                }
                mProgress.setVisibility(View.GONE);
                // mIsResolving stays true here. The next code is read only after the dialog calls
                // reScan().
                new ScannerWithWebView(getContext(), advertLink.getUrl(), advertLink.getInformationText(),
                        advertLink.getSeeMoreLink(), advertLink.isFullMode(), ScannerFragment.this).show();
            }

            @Override
            public void failure(String errorCode, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                mProgress.setVisibility(View.GONE);
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                // After a failure, the decoder is armed again at once.
                reScan();
            }
        });
    }
}
