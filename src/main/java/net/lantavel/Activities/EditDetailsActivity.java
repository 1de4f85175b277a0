/*
 * Shows a form for editing the current customer's profile and sends the edited values to the
 * account API. onCreate binds the views, builds the gender and country spinners and then calls
 * getCustomerValues, which copies the Account parcelled in the launching intent into the shared
 * customer field and fills the form through showCustomerData and addTags. On submit,
 * setCustomerValue copies every input back into that same customer object before
 * updateAccountDetails is called. Tag fields are created at run time, and getTags pairs them with
 * the tags_array resource by list index, so both must stay in the same order.
 */
package net.lantavel.Activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.sdk.iclarity.co.uk.sdk.api.models.Customer;
import android.sdk.iclarity.co.uk.sdk.api.models.Gender;
import android.sdk.iclarity.co.uk.sdk.api.models.MarketingChannel;
import android.sdk.iclarity.co.uk.sdk.api.models.MarketingChannelType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lantavel.MyApplication;
import net.lantavel.R;
import net.lantavel.iClarityApi.Account;
import net.lantavel.iClarityApi.IClarityApiClient;
import net.lantavel.iClarityApi.IClarityApiListener;
import net.lantavel.utils.Logger;
import net.lantavel.utils.SpinnerValue;
import net.lantavel.utils.ui.FixedSpinnerDatePickerDialog;

public class EditDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "EditDetailsActivity";
    /**
     * Request id passed to showDialog; onCreateDialog maps it to the date-of-birth picker.
     */
    static final int DATE_PICKER_ID = 9999;
    /**
     * Shared model that is filled from the intent, edited by setCustomerValue and then sent by
     * submitForm.
     */
    Customer customer = new Customer();
    private EditText inputFirstName, inputLastName, inputDateOfBirth, inputPhoneNumber, inputCity;
    private Spinner genderSpinner, countrySpinner;
    private View formLayout;
    private CheckBox mEmailConsent, mPushNotificationsConsent;
    private SpinnerValue[] spinnerGenderValues;
    private IClarityApiClient iclarityApi;
    private ProgressBar progressBar;
    ArrayAdapter<SpinnerValue> genderAdapter;
    ArrayAdapter<String> countryAdapter;

    private int year;
    private int month;
    private int day;
    /**
     * Index of the hint entry in the country list; selecting it means no country, and it is stored
     * as an empty string.
     */
    private int COUNTRY_SPINNER_DEFAULT = 0;

    /**
     * Id given to the next tag EditText; it starts at 913 and goes up by one for each field added.
     */
    private int mTagFieldsId = 913;
    /**
     * Number of tag fields created so far; getTags reads exactly this many entries from tags_array
     * and allTagViews.
     */
    private int mTagFieldCounter = 0;
    List<EditText> allTagViews = new ArrayList<>();

    /**
     * Used both to parse the typed date in setCustomerValue and to format a loaded date in
     * showCustomerData, so both use the day-month-year pattern.
     */
    private SimpleDateFormat dateOfBirthFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // DatePicker months are zero-based, so one is added: picking 5 March 1990 gives month
            // 2 and the text "5-3-1990 ". The pattern dd-MM-yyyy still parses the unpadded
            // numbers, and the text after the year is not read.
            inputDateOfBirth.setText(new StringBuilder().append(day).append("-")
                    .append(month + 1).append("-").append(year).append(" "));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_details);
        MyApplication application = (MyApplication) getApplication();

        iclarityApi = IClarityApiClient.getInstanceForApplication(getApplicationContext());

        final Typeface tfMedium = ResourcesCompat.getFont(EditDetailsActivity.this, R.font.ropa_sans_pro_medium);

        inputFirstName = findViewById(R.id.input_first_name);
        inputLastName = findViewById(R.id.input_last_name);
        inputDateOfBirth = findViewById(R.id.input_date_of_birth);
        genderSpinner = findViewById(R.id.gender_spinner);
        inputPhoneNumber = findViewById(R.id.input_phone_number);
        inputCity = findViewById(R.id.input_city);
        boolean hide_profile_data = getResources().getBoolean(R.bool.hide_profile_data);
        formLayout = findViewById(R.id.formLayout);
        // When the hide_profile_data flag is set, the whole profile form is hidden but the
        // activity still loads and submits the customer.
        formLayout.setVisibility(hide_profile_data ? View.GONE : View.VISIBLE);
        View buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);
        Button btnSubmit = findViewById(R.id.buttonSubmit);
        // A default DigitsKeyListener accepts only the digits 0 to 9, with no sign or decimal
        // point.
        inputPhoneNumber.setKeyListener(new DigitsKeyListener());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });


        // get the current date
        final Calendar c = Calendar.getInstance();

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        //Gender list
        spinnerGenderValues = new SpinnerValue[]{
                new SpinnerValue("Male", getString(R.string.male)),
                new SpinnerValue("Female", getString(R.string.female)),
                new SpinnerValue("Unknown", getString(R.string.unknown_gender))
        };

        // The last array entry, "Unknown", is drawn as an empty field showing the gender hint, so
        // it stands for "not chosen".
        genderAdapter = new ArrayAdapter<SpinnerValue>(this, R.layout.spinner_item_dropdown, spinnerGenderValues) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView textView = v.findViewById(android.R.id.text1);
                textView.setTypeface(tfMedium);

                if (position == super.getCount() - 1) {
                    textView.setText("");
                    textView.setHint(getString(R.string.gender));
                }
                return v;
            }

            @Override
            public int getCount() {
                // Without the show_third_gender flag the adapter reports one item fewer, which
                // hides "Unknown" from the dropdown.
                boolean hasThirdGender = getResources().getBoolean(R.bool.show_third_gender);
                return hasThirdGender ? super.getCount() : super.getCount() - 1;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setTypeface(tfMedium);

                return view;
            }
        };

        genderSpinner.setAdapter(genderAdapter);
        // Starts on the last entry the adapter reports; showCustomerData replaces this with the
        // customer's gender when one matches.
        genderSpinner.setSelection(genderAdapter.getCount() - 1);
        // Switches the process-wide default locale to English so that getDisplayCountry below
        // returns English country names.
        Locale.setDefault(Locale.ENGLISH);
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<>();
        // "-" sorts ahead of the letter-led names, so once the hint is inserted at index 0 it sits
        // at index 1, the position the selection listener checks.
        countries.add("-");
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            if (country.length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        // Duplicates were already skipped, so each display name appears once; sorting happens
        // before the hint is inserted so the hint stays first.
        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
        countries.add(0, getString(R.string.country));

        countrySpinner = findViewById(R.id.countrySpinner);
        countryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_dropdown, countries) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTypeface(tfMedium);
                // The hint row at index 0 is drawn with empty text and the country prompt as its
                // hint, so an unset country looks like an empty field.
                if (position == COUNTRY_SPINNER_DEFAULT) {
                    ((TextView) view.findViewById(android.R.id.text1)).setText("");
                    ((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(COUNTRY_SPINNER_DEFAULT)); //"Hint to be displayed"
                }
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                if (view != null) {
                    ((TextView) view).setTypeface(tfMedium);
                    // Hides the hint row in the open dropdown so the user can pick only real
                    // entries; other rows are made visible again because views get recycled.
                    if (position == COUNTRY_SPINNER_DEFAULT) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                return view;
            }
        };

        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setSelection(COUNTRY_SPINNER_DEFAULT);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 1 is the "-" entry; fall back to the hint entry
                if (position == 1) {
                    countrySpinner.setSelection(COUNTRY_SPINNER_DEFAULT);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        inputDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first call builds the dialog through onCreateDialog; the activity then keeps
                // and reuses that dialog for later calls.
                showDialog(DATE_PICKER_ID);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.communication_consent_text)).setText(
                getString(R.string.communication_text, getString(R.string.app_name)));

        mEmailConsent = findViewById(R.id.email_consent);
        mPushNotificationsConsent = findViewById(R.id.notifications_consent);
        // When the email channel is disabled, the email box is hidden, and it then adds an Email
        // channel only if showCustomerData checked it.
        boolean use_email_channel = getResources().getBoolean(R.bool.use_email_channel);
        if (!use_email_channel) {
            mEmailConsent.setVisibility(View.GONE);
        }

        // Runs after both adapters exist, because showCustomerData sets the spinner positions
        // through them.
        getCustomerValues();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * The progress bar is shown until the API listener reports back, and on either outcome it is
     * hidden again.
     */
    private void submitForm() {
        progressBar.setVisibility(View.VISIBLE);

        setCustomerValue();
        iclarityApi.updateAccountDetails(customer, new IClarityApiListener<Void>() {
            @Override
            public void success(Void result) {
                progressBar.setVisibility(View.GONE);
                Intent resultIntent = new Intent();
                // Tells the calling activity that the details were saved; the activity closes only
                // on success, while on failure it stays open with the form intact.
                resultIntent.putExtra("EDIT_DETAILS_CHANGED", true);
                setResult(RESULT_OK, resultIntent);
                finish();
            }

            @Override
            public void failure(String errorCode, String err_msg) {
                Toast.makeText(EditDetailsActivity.this, err_msg, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Overwrites every edited field on the shared customer; fields the form does not show keep
     * whatever was loaded from the Account.
     */
    private void setCustomerValue() {
        customer.setFirstName(inputFirstName.getText().toString());
        customer.setLastName(inputLastName.getText().toString());
        Date dateOfBirth = null;
        try {
            String dateOfBirthText = inputDateOfBirth.getText().toString();
            if (dateOfBirthText != null && !dateOfBirthText.equals("")) {
                // An empty field gives a null date of birth. Text that cannot be parsed is logged,
                // and the date of birth is also set to null.
                dateOfBirth = dateOfBirthFormatter.parse(dateOfBirthText);
            }
        } catch (ParseException e) {
            Logger.logException(e);
        }
        customer.setDateOfBirth(dateOfBirth);
        customer.setMobileTelephone(inputPhoneNumber.getText().toString());
        customer.setTown(inputCity.getText().toString());
        // The hint entry maps to an empty country string rather than the hint text.
        if (countrySpinner.getSelectedItemPosition() != COUNTRY_SPINNER_DEFAULT) {
            customer.setCountry(countrySpinner.getSelectedItem().toString());
        } else {
            customer.setCountry("");
        }
        // The selected entry's value ("Male", "Female" or "Unknown") must exactly match a Gender
        // constant name, or valueOf throws IllegalArgumentException.
        customer.setGender(Gender.valueOf(((SpinnerValue) genderSpinner.getSelectedItem()).getValue()));
        customer.setMarketingChannelsOptIn(getChannelTypes());
        customer.setTags(getTags());
    }

    private Map<String, String> getTags() {
        Map<String, String> tags = new HashMap<>();
        String[] tagsArray = getResources().getStringArray(R.array.tags_array);
        for (int i = 0; i < mTagFieldCounter; i++) {
            // allTagViews holds the fields in the order they were created, which follows
            // tags_array, so index i pairs tag name i with its field. When addTags stopped early,
            // only the first mTagFieldCounter names are sent.
            tags.put(tagsArray[i], allTagViews.get(i).getText().toString());
        }

        return tags;
    }


    /**
     * Builds one MarketingChannel per checked consent box, using the enum ordinal as id and the
     * enum name as name, email first and mobile second; with neither box checked the list is
     * empty.
     */
    private List<MarketingChannel> getChannelTypes() {
        List<MarketingChannel> channelTypes = new ArrayList<>();

        if (mEmailConsent.isChecked()) {
            channelTypes.add(new MarketingChannel(MarketingChannelType.Email.ordinal(), MarketingChannelType.Email.name(), ""));
        }

        if (mPushNotificationsConsent.isChecked()) {
            channelTypes.add(new MarketingChannel(MarketingChannelType.Mobile.ordinal(), MarketingChannelType.Mobile.name(), ""));
        }

        return channelTypes;
    }


    /**
     * Used by showDialog; any id other than DATE_PICKER_ID gives null, so no dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                return createDateOfBirthPickerDialog();
        }
        return null;
    }

    /**
     * Opens on the year, month and day fields, which hold today's date from onCreate until a date
     * is picked. The max date is set to now, so future birth dates cannot be chosen.
     */
    private DatePickerDialog createDateOfBirthPickerDialog() {
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.CustomDatePickerDialogTheme);
        DatePickerDialog dialog = new FixedSpinnerDatePickerDialog(contextThemeWrapper, pickerListener, year, month, day);
        dialog.getDatePicker().setMaxDate(new Date().getTime());

        return dialog;
    }


    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener; the submit button and the date
        // field have their own listeners.
        switch (view.getId()) {
            case R.id.buttonBack:
                onBackPressed();
                break;
        }
    }

    /**
     * The Account is read from the "CurrentAccount" extra and merged into the existing customer by
     * toCustomer. The form is filled only when the intent has extras, and any exception during
     * loading is logged, leaving the later fields unfilled.
     */
    public void getCustomerValues() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Account account = extras.getParcelable("CurrentAccount");
                    if (account != null) {
                        customer = account.toCustomer(customer);
                    }
                    showCustomerData();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void showCustomerData() {
        if (customer != null) {
            int position = genderAdapter.getCount();
            // Gender is matched by comparing the customer's gender name with each SpinnerValue
            // value, ignoring case.
            for (int i = 0; i < spinnerGenderValues.length; i++) {
                if (spinnerGenderValues[i].getValue().equalsIgnoreCase(customer.getGender().toString())) {
                    position = i;
                    break;
                }
            }
            genderSpinner.setSelection(position);
            inputFirstName.setText(customer.getFirstName());
            inputLastName.setText(customer.getLastName());
            if (customer.getDateOfBirth() != null) {
                String dateOfBirthText = dateOfBirthFormatter.format(customer.getDateOfBirth());
                inputDateOfBirth.setText(dateOfBirthText);
            }
            inputPhoneNumber.setText(customer.getMobileTelephone());
            inputCity.setText(customer.getTown());

            int selectedCountryPosition=COUNTRY_SPINNER_DEFAULT;
            if (!TextUtils.isEmpty(customer.getCountry())) {
                // getPosition compares the whole country string; a name not in the locale-built
                // list gives -1, which falls back to the hint entry.
                selectedCountryPosition = countryAdapter.getPosition(customer.getCountry());
                if (selectedCountryPosition < 0)
                    selectedCountryPosition = COUNTRY_SPINNER_DEFAULT;
            }
            countrySpinner.setSelection(selectedCountryPosition);

            // Loading only checks boxes; a channel the customer lacks leaves the box as the layout
            // defined it.
            if (customer.MarketingChannelsContains(MarketingChannelType.Email)) {
                mEmailConsent.setChecked(true);
            }
            if (customer.MarketingChannelsContains(MarketingChannelType.Mobile)) {
                mPushNotificationsConsent.setChecked(true);
            }

            addTags();
        }
    }

    /**
     * Creates one field per tags_array entry, in array order: a stored value fills the field, and
     * a missing value shows the string resource named "<tag>_hint". When the customer has no tag
     * map, no fields are created, and getTags then sends an empty map.
     */
    private void addTags() {
        String[] tagsArray = getResources().getStringArray(R.array.tags_array);
        try {
            for (String tagName : tagsArray) {
                if (customer.getTags() == null)
                    break;
                if (customer.getTags().containsKey(tagName)) {
                    addEditText(customer.getTags().get(tagName), null);
                } else {
                    // When no such resource exists, getIdentifier returns 0 and getString throws.
                    // The catch shows a generic error, and the remaining tags get no field.
                    int resourceId = getResources().getIdentifier(tagName + "_hint", "string", getPackageName());
                    String hint = getResources().getString(resourceId);
                    addEditText(null, hint);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.err_msg_500), Toast.LENGTH_LONG).show();
        }
    }

    private void addEditText(String tagValue, String hint) {
        LayoutInflater inflater = EditDetailsActivity.this.getLayoutInflater();
        // Converts a 7 dp top margin to pixels for this screen; at a density of 2.0 this gives 14
        // px.
        int v = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, EditDetailsActivity.this.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(R.dimen.input_height));
        layoutParams.setMargins(0, v, 0, 0);
        EditText editText = (EditText) inflater.inflate(R.layout.edit_details_tag_view, null);
        allTagViews.add(editText);
        editText.setId(mTagFieldsId);
        editText.setLayoutParams(layoutParams);
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        editText.setTextColor(getResources().getColor(R.color.input_text_color));
        editText.setHintTextColor(getResources().getColor(R.color.input_hint_color));
        if (!TextUtils.isEmpty(tagValue)) {
            editText.setText(tagValue);

        } else {
            // A tag that is present with an empty value gets a null hint here, so its field
            // appears blank.
            editText.setHint(hint);
        }
        ((ViewGroup) findViewById(R.id.tags_layout)).addView(editText, 0);
        // Each field is inserted at the top of tags_layout, so later tags appear above earlier
        // ones, while allTagViews keeps array order for getTags.
        mTagFieldsId++;
        mTagFieldCounter++;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * On a touch-down outside the focused EditText's visible area, the soft keyboard is hidden;
     * the event is still passed on so the touched view handles it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
