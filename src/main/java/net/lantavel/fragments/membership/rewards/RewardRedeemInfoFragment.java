/*
 * Shows one reward's code as a QR image and a Code 128 image, with buttons to copy the code,
 * switch between the two images, close, and redeem the reward. The reward comes in through the
 * fragment arguments. When the view is built, two image generations start, and their callbacks
 * fill the screen once both images exist. Redeeming asks for confirmation and then calls the API
 * client, with this fragment as the listener. On success it sets the membership change flag,
 * refreshes sibling reward screens in the parent container and closes.
 */
package net.lantavel.fragments.membership.rewards;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lantavel.Activities.MainActivity;
import net.lantavel.R;
import net.lantavel.dialogs.ConfirmationDialog;
import net.lantavel.fragments.common.BaseFragment;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.iClarityApi.Reward;
import net.lantavel.utils.AppState;
import net.lantavel.utils.tasks.BarcodeGenerator;

public class RewardRedeemInfoFragment extends BaseFragment implements
        View.OnClickListener,
        BarcodeGenerator.BarcodeGeneratorCallbacks,
        ConfirmationDialog.OnConfirmListener, IClarityApiListener<Void> {

    public static final String TAG = "RewardRedeemInfoFragment";
    /**
     * Arguments key: newInstance stores the Reward under it and onCreate reads it back.
     */
    public static final String EXTRA_REWARD = "Reward";

    private Reward reward;

    /**
     * Only one image is visible at a time; switchShowCode flips this value and updateUI applies
     * it.
     */
    private ShowCodeMode showCodeMode = ShowCodeMode.QRCODE;

    private Button buttonSwitchMode;

    private TextView mNameTextView;
    private TextView mCodeValueTextView;
    private ImageView mQrCodeImageView;
    private ImageView mBarcodeImageView;

    private TextView validToTextView;

    private ImageButton mButtonClose;
    private ImageButton mButtonCopy;
    private Button mButtonUse;

    /**
     * Day-month-year pattern in the device's default locale, used only for the expiry date.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    /**
     * Counts generator callbacks for the current view; initUI runs when it reaches 2.
     */
    private int processedCodesCount = 0;
    /**
     * Each result is kept here until the other one also exists, then both go to their image views
     * together.
     */
    private Bitmap mQrBitmap;
    private Bitmap mBarcodeBitmap;

    /**
     * The reward travels in the arguments Bundle rather than a field, so the framework keeps it
     * when it recreates the fragment.
     */
    public static RewardRedeemInfoFragment newInstance(Reward reward) {

        RewardRedeemInfoFragment fragment = new RewardRedeemInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_REWARD, reward);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This expects the fragment to have been built with newInstance; without arguments,
        // getArguments() returns null and this line throws.
        reward = getArguments().getParcelable(EXTRA_REWARD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reward_redeem_info, container, false);
        mNameTextView = v.findViewById(R.id.nameTxt);
        mCodeValueTextView = v.findViewById(R.id.codeTxt);
		validToTextView = v.findViewById(R.id.validToDate);

        mQrCodeImageView = v.findViewById(R.id.qrCode);
        mBarcodeImageView = v.findViewById(R.id.barcode);

        buttonSwitchMode = v.findViewById(R.id.btn_switch_codes);

        mButtonClose = v.findViewById(R.id.closeBtn);
        mButtonCopy = v.findViewById(R.id.btn_copy);
        mButtonUse = v.findViewById(R.id.btn_use_reward);

        buttonSwitchMode.setOnClickListener(this);
        mButtonClose.setOnClickListener(this);
        mButtonCopy.setOnClickListener(this);
        mButtonUse.setOnClickListener(this);

        // Both formats are built up front so switching modes only toggles visibility and never
        // waits for a new image. A recreated view counts its own two images from zero.
        processedCodesCount = 0;
        generate(BarcodeFormat.QR_CODE);
        generate(BarcodeFormat.CODE_128);
        return v;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Handles only the four buttons registered in onCreateView; any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_copy: {
                copyToClipboard();
            }
            break;
            case R.id.btn_switch_codes: {
                switchShowCode();
            }
            break;
            case R.id.btn_use_reward: {
                promptUseReward();
            }
            break;
            case R.id.closeBtn: {
                close();
            }
            break;
        }
    }

    @Override
    public void onPreGenerate() {

    }

    @Override
    public void onPostGenerate(Bitmap code, BarcodeFormat format) {
        // Both images are built when the view is created, so the screen is filled only after the
        // second result arrives; onCreateView resets the count for each new view.
        processedCodesCount++;
        // A format other than these two still raises the count but is not stored.
        if (format == BarcodeFormat.QR_CODE) {
            mQrBitmap = code;
        } else if (format == BarcodeFormat.CODE_128) {
            mBarcodeBitmap = code;
        }
        if (processedCodesCount == 2) {
            initUI();
        }
    }

    /**
     * The reward code is the encoded content. QR requests a 150 by 150 image and Code 128 requests
     * 300 by 150, which is wider because the code is linear.
     */
    private void generate(BarcodeFormat format) {
        new BarcodeGenerator(getContext(),
                format,
                (format == BarcodeFormat.QR_CODE) ? 150f : 300f,
                150f,
                this).execute(reward.getCode());
    }

    private void initUI() {
        mNameTextView.setText(reward.getName());
        mCodeValueTextView.setText(reward.getCode());

        // A null expiry date gives an empty field; otherwise the formatted date is shown with a
        // leading space.
        String validToDate = reward.getExpirationDate() != null ? " " + simpleDateFormat.format(reward.getExpirationDate()) : "";

        validToTextView.setText(validToDate);


		// An already redeemed reward cannot be used again, so the use button is hidden; otherwise
		// it keeps the visibility the layout gives it.
		if (reward.getRedemptionDate() != null) {
			mButtonUse.setVisibility(View.GONE);
		}
        mQrCodeImageView.setImageBitmap(mQrBitmap);
        mBarcodeImageView.setImageBitmap(mBarcodeBitmap);
        updateUI();
    }

    private void updateUI() {
        mQrCodeImageView.setVisibility(showCodeMode == ShowCodeMode.QRCODE ? View.VISIBLE : View.GONE);
        mBarcodeImageView.setVisibility(showCodeMode == ShowCodeMode.BARCODE ? View.VISIBLE : View.GONE);
        // The button label names the other format, the one a tap switches to.
        buttonSwitchMode.setText(showCodeMode == ShowCodeMode.QRCODE ? R.string.btn_barcode : R.string.btn_qr_code);
    }

    private void copyToClipboard() {
        ClipboardManager clipboard = ContextCompat.getSystemService(getContext(),
                ClipboardManager.class);
        // "RewardCode" is only the clip label; the clipboard receives just the code text.
        ClipData clip = ClipData.newPlainText("RewardCode", reward.getCode());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getContext(), getString(R.string.copied_to_clipboard),
                Toast.LENGTH_LONG).show();
    }

    private void switchShowCode() {
        showCodeMode = showCodeMode == ShowCodeMode.QRCODE ? ShowCodeMode.BARCODE : ShowCodeMode.QRCODE;
        updateUI();
    }

    private void useReward() {
        // The result comes back through this fragment's success or failure.
        IClarityApiClient.getInstanceForApplication(getContext())
                .redeemLoyaltyMemberReward(reward.getId(), this);
    }

    /**
     * Siblings are found by tag in the parent's child fragment manager, and each one found is
     * asked to refresh; any that is missing is skipped.
     */
    private void reloadRewards() {
        Fragment parentFragment = getParentFragment();
        if (getParentFragment() != null) {
            Fragment rewardSeeMoreFragment = parentFragment.getChildFragmentManager()
                    .findFragmentByTag(RewardSeeMoreFragment.TAG);
            if (rewardSeeMoreFragment != null) {
                ((RewardSeeMoreFragment) rewardSeeMoreFragment).reloadData();
            }

            Fragment activeRewardFragment = parentFragment.getChildFragmentManager()
                    .findFragmentByTag(ActiveRewardsFragment.TAG);
            if (activeRewardFragment != null) {
                ((ActiveRewardsFragment) activeRewardFragment).reload();
            }
        }
    }

    private void close() {

        // Offers are shown in MainActivity before this screen is removed, whichever removal path
        // follows.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showOffers();
        }
        // A nested screen is popped from the manager that holds it; a top-level one is removed
        // directly through the activity's manager.
        if (getParentFragment() != null) {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } else {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            }
        }
    }

    /**
     * Confirming reaches onConfirm and starts redemption; tapping outside cancels, and then no
     * request is sent.
     */
    private void promptUseReward() {
        Resources res = getContext().getResources();
        ConfirmationDialog dialog = new ConfirmationDialog(getContext(),
                res.getString(R.string.used_warning_title),
                res.getString(R.string.used_warning_description));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnConfirmListener(this);
        dialog.show();
    }

    /**
     * Sibling screens are refreshed before closing, while getParentFragment still returns the
     * container that holds them. The answer can arrive after the user closed this screen; then
     * there is no context for the toast, and no parent or activity to refresh or close.
     */
    @Override
    public void success(Void result) {
        if (isAdded()) {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.successUpdateAccount), Toast.LENGTH_LONG).show();
        }
        // The flag and the refresh run even when the screen is no longer added; only the toast is
        // guarded.
        AppState.membershipChange = true;
        reloadRewards();
        close();
    }

    @Override
    public void failure(String errorCode, String errorReason) {
        if (isAdded()) {
            // The server's reason text is shown as is; errorCode is not used.
            Toast.makeText(getContext(), errorReason, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfirm() {
        useReward();
    }

    private enum ShowCodeMode {
        QRCODE,
        BARCODE
    }
}
