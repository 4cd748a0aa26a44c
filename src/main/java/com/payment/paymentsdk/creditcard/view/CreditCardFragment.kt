/*
 * Runs the credit-card payment screen. It builds the form, header, amount, discount list, billing
 * and shipping sections and footer from the PaymentSdkConfigurationDetails stored under
 * "ptConfig", then passes a valid submission to CreditCardViewModel.makePayment. onCreateView
 * wires the views and LiveData observers. onViewCreated runs once getView() is set; it validates
 * the configuration, applies theme attributes, prepares the saved-card view and starts the
 * activity's countdown. observeViewModel routes results: success goes to finishWithTransaction,
 * errors go to finishWithError, and a redirect stores transactionRef and opens D3sFragment.
 * Country choices return under the "kb" and "ks" result keys, and back presses go through a
 * confirmation dialog.
 */
package com.payment.paymentsdk.creditcard.view

import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.getbouncer.cardscan.ui.f
import com.getbouncer.cardscan.ui.h
import com.payment.paymentsdk.CountdownCallback
import com.payment.paymentsdk.R
import com.payment.paymentsdk.creditcard.model.repo.CreditCardRepository
import com.payment.paymentsdk.creditcard.view.cardform.utils.CardType
import com.payment.paymentsdk.creditcard.view.cardform.view.CardEditText
import com.payment.paymentsdk.creditcard.view.cardform.view.CardForm
import com.payment.paymentsdk.creditcard.view.cardform.view.CvvEditText
import com.payment.paymentsdk.creditcard.view.customs.DiscountsView
import com.payment.paymentsdk.creditcard.view.customs.ExpandableBillingInfo
import com.payment.paymentsdk.creditcard.view.customs.ExpandableShippingInfo
import com.payment.paymentsdk.creditcard.viewmodel.CreditCardViewModel
import com.payment.paymentsdk.creditcard.viewmodel.factory.CreditCardViewModelFactory
import com.payment.paymentsdk.d3s.view.D3sFragment
import com.payment.paymentsdk.helper.SdkSettings
import com.payment.paymentsdk.helper.extensions.findView
import com.payment.paymentsdk.helper.extensions.gone
import com.payment.paymentsdk.helper.extensions.listenForResult
import com.payment.paymentsdk.helper.extensions.onClick
import com.payment.paymentsdk.helper.extensions.showConfirmationDialog
import com.payment.paymentsdk.helper.extensions.showMessage
import com.payment.paymentsdk.helper.extensions.visible
import com.payment.paymentsdk.helper.utilities.CurrencyFormatter
import com.payment.paymentsdk.integrationmodels.PaymentSdkCardDiscount
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkTokenise
import com.payment.paymentsdk.sharedclasses.base.PaymentFragment
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.utils.RequestUtils
import com.payment.paymentsdk.sharedclasses.validator.PaymentConfigValidator
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Main fragment for credit card payment. */
internal class CreditCardFragment : PaymentFragment() {

    /**
     * Assigned in setupExpandableInfo during onCreateView. The pay button handler and the
     * validation helpers read them, so they must not run before the view is created.
     */
    private lateinit var expandableBillingInfo: ExpandableBillingInfo
    private lateinit var expandableShippingInfo: ExpandableShippingInfo
    private lateinit var discountsView: DiscountsView
    /**
     * Set from the redirect response in handle3dsRedirect. Once it is non-empty, submitNewCard
     * refuses any further new-card payment with a duplicate-transaction error. Nothing in this
     * class clears it.
     */
    private var transactionRef: String? = null
    /**
     * Built in onCreateView by createCardScanner and read only by startCardScan; it is null until
     * then.
     */
    private var cardScanner: f? = null

    /**
     * Read from the arguments once, on first access. It is null when the arguments hold no
     * "ptConfig" entry.
     */
    private val config: PaymentSdkConfigurationDetails? by lazy { readConfigArgument() }

    /**
     * Created lazily through viewModels with the factory below. The config, its validator and a
     * repository built with SdkSettings.getToken() are bound when viewModel is first touched,
     * which happens in onCreateView.
     */
    private val viewModel: CreditCardViewModel by viewModels { createViewModelFactory() }

    companion object {
        /**
         * Stores the config under "ptConfig", the same key readConfigArgument reads back.
         */
        fun newInstance(config: PaymentSdkConfigurationDetails) = CreditCardFragment().apply {
            arguments = Bundle().apply { putParcelable("ptConfig", config) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        // The root is cast to ScrollView because the insets and focus-scroll logic work on it.
        // Steps here get the root passed in. Steps that look views up through getView() wait for
        // onViewCreated, because getView() is still null at this point.
        return (inflater.inflate(R.layout.fragment_payment_sdk_credit_card, container, false) as ScrollView).also { root ->
            applyKeyboardInsets(root)

            val cardForm = root.findViewById<CardForm>(R.id.card_form)
            val cardTypeDisclaimer = cardForm.findViewById<TextView>(R.id.payment_sdk_tv_visa_disclaimer)

            // Device info is attached before any payment can be submitted; missing plugin name or
            // version become empty strings.
            viewModel.deviceInfo =
                deviceInfoCollector.buildDeviceInfo(
                    config?.pluginName ?: "",
                    config?.pluginVersion ?: ""
                )

            setupCardForm(cardForm)
            setupCardTypeDisclaimer(cardForm, cardTypeDisclaimer)
            setupPayButton(root, cardForm)
            setupHeader(root)
            // bindViews assigns the lateinit section views that submitPayment later reads.
            bindViews(root)
            // Observers are bound to viewLifecycleOwner, so they stop delivering when this view is
            // destroyed.
            observeViewModel(root)

            cardScanner = createCardScanner(cardForm)
            registerResultListeners()
            setupFooter(root)
        }
    }

    override fun onResume() {
        super.onResume()
        registerBackCallback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A configuration that the validator rejects ends the payment before anything is sent.
        viewModel.validationError()?.let { return finishWithValidationError(it) }
        // From here on getView() is non-null, which the view?.findViewById lookups in these steps
        // rely on.
        applyThemeAttributes()
        if (isSavedCard3ds()) prepareSavedCardView()
        hideProgress()
        // Starts only when the host activity implements CountdownCallback; submitPayment stops it
        // again.
        startCountdown()
        setupCardNumberListener()
    }

    /**
     * Scales by densityDpi / DENSITY_DEFAULT in integer arithmetic, so the factor is a whole
     * number. At 480 dpi the factor is 3, and dpToPx(100) gives 300.
     */
    fun dpToPx(dp: Int): Int =
        dp * (requireContext().resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT)

    private fun readConfigArgument(): PaymentSdkConfigurationDetails? =
        arguments?.getParcelable("ptConfig")

    private fun createViewModelFactory(): CreditCardViewModelFactory {
        // The request helper takes the token from SdkSettings at the moment the factory is built.
        return CreditCardViewModelFactory(
            CreditCardRepository(RequestUtils(SdkSettings.getToken())),
            PaymentConfigValidator(config),
            config
        )
    }

    private fun createCurrencyFormatter(): CurrencyFormatter {
        return CurrencyFormatter(requireContext())
    }

    private fun applyKeyboardInsets(scrollView: ScrollView) {
        // Insets are handed to applyInsets. requestApplyInsets asks for a first pass right away,
        // so the padding is set without waiting for a window change.
        ViewCompat.setOnApplyWindowInsetsListener(scrollView) { _, insets ->
            applyInsets(scrollView, insets)
        }
        ViewCompat.requestApplyInsets(scrollView)

        // Every focus move in the window schedules a scroll that brings the newly focused field
        // into view.
        scrollView.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            onFocusChanged(scrollView, newFocus)
        }
    }

    private fun applyThemeAttributes() {
        // Reads PaymentSdkTheme attributes from the context theme. The TypedArray is recycled in
        // finally even if one of the apply steps throws.
        val attrs = requireContext().obtainStyledAttributes(null, R.styleable.PaymentSdkTheme, 0, 0)
        try {
            applyHideTitleBackground(attrs)
            applyTitleAlignment(attrs)
            hideShadows(attrs)
        } finally {
            attrs.recycle()
        }
    }

    private fun prepareSavedCardView() {
        getView()?.let { root ->
            root.findViewById<CardEditText>(R.id.bt_card_form_card_number)?.apply {
                // The number field is locked against touch focus, editing and key input, then
                // filled with the stored masked number and its scheme icon.
                isFocusableInTouchMode = false
                isEnabled = false
                keyListener = null
                setText(config!!.savedCardInfo!!.maskedCard)
                setIcon(config!!.savedCardInfo!!.cardType)
            }

            // Expiry, save-card, cardholder and must-check views are hidden. The CVV remains as
            // the field submitSavedCard validates.
            listOf(
                R.id.cardExpirationLayout, R.id.showSaveCardNoLayout,
                R.id.cardHolderLayout, R.id.tv_must_check_toggle
            ).forEach { root.findViewById<View>(it).visibility = View.GONE }

            // isVisaScheme trims and ignores case, so both " visa " and "VISA" show the
            // disclaimer.
            root.findViewById<View>(R.id.payment_sdk_tv_visa_disclaimer)
                ?.visible(isVisaScheme(config?.savedCardInfo?.cardType))
        }
    }

    private fun setupHeader(v: View) {
        v.findView<View>(R.id.iv_back).onClick { navigateBack() }

        v.findView<TextView>(R.id.payment_sdk_tv_title).apply {
            // The title shows only for a non-empty screen title; null or "" hides it.
            visible(config?.screenTitle?.isNotEmpty() == true)
            text = config?.screenTitle
        }

        // Without a logo bitmap or URL, the header height is capped at 100 dp.
        if (hasNoLogo()) {
            v.findView<ConstraintLayout>(R.id.payment_sdk_cl_header).maxHeight = dpToPx(100)
        }
    }

    private fun bindViews(v: View) {
        // Shows the undiscounted amount, or 0.0 without one. updateOriginalAmount replaces it once
        // a typed card number matches a discount prefix.
        setAmount(v, config?.amount ?: 0.0)
        setLogo(v.findView<ImageView>(R.id.pt_iv_logo))
        setupExpandableInfo(v)
        setupSaveCard(v)
        if (isSavedCard3ds()) {
            // Discounts are hidden for a saved card, since setupCardNumberListener's updates come
            // from typing into the card field.
            v.findViewById<View>(R.id.payment_sdk_discount_view).visibility = View.GONE
        }
    }

    private fun setupExpandableInfo(v: View) {
        expandableBillingInfo = v.findView(R.id.payment_sdk_expandable_billing_info)
        expandableShippingInfo = v.findView(R.id.payment_sdk_expandable_shipping_info)
        discountsView = v.findViewById(R.id.payment_sdk_discount_view)
        showDiscounts()
        setDiscountClickListener()

        expandableShippingInfo.visible(config?.showShippingInfo == true)
        expandableBillingInfo.visible(config?.showBillingInfo == true)

        // The callback opens the country picker under key "kb". registerResultListeners routes
        // that result to applyBillingCountry.
        expandableBillingInfo.setup(config?.billingDetails, viewLifecycleOwner) {
            showInfoDialog("kb")
        }
        // Unlinked only when the flag is explicitly false; null counts as linked, the same rule
        // setupCardForm uses for prefilling.
        expandableBillingInfo.setNameUnlinked(config?.linkBillingNameWithCardHolderName == false)

        expandableShippingInfo.setup(
            config?.shippingDetails,
            viewLifecycleOwner,
            config?.forceShippingInfoValidation
        ) {
            // Key "ks" pairs with the shipping listener in registerResultListeners.
            showInfoDialog("ks")
        }
    }

    private fun setupCardForm(cardForm: CardForm) {
        cardForm
            .cardRequired(true)
            .expirationRequired(true)
            .cvvRequired(true)
            .cardholderName(2)
            .hideCardScanner(config?.hideCardScanner ?: false)
            .setup(requireActivity())

        // Prefills the cardholder name when the link flag is true or null.
        if (config?.linkBillingNameWithCardHolderName != false) {
            cardForm.cardholderNameEditText.setText(
                config?.billingDetails?.name
            )
        }
    }

    private fun setupCardTypeDisclaimer(cardForm: CardForm, disclaimer: TextView) {
        disclaimer.visibility = View.GONE
        if (isSavedCard3ds()) {
            // In saved-card mode the disclaimer follows the stored scheme, because no card-type
            // listener is attached.
            disclaimer.visible(isVisaScheme(config?.savedCardInfo?.cardType))
        } else {
            // For a new card the disclaimer follows the detected type as the number is typed.
            cardForm.setOnCardTypeChangedListener { cardType ->
                disclaimer.visible(cardType == CardType.VISA)
            }
        }
    }

    private fun setupPayButton(root: View, cardForm: CardForm) {
        root.findView<View>(R.id.pt2_pay_button_id).onClick { submitPayment(cardForm) }
        // The touch-to-scan handler is installed only when hideCardScanner is explicitly false. A
        // null config or null flag leaves the field without it.
        if (config?.hideCardScanner == false) {
            setupCardEditTouch(cardForm)
        }
    }

    private fun setupFooter(root: View) {
        // Without application meta-data the footer stays as the layout defines it.
        val meta = getMetaData() ?: return
        val footerLayout = root.findView<ConstraintLayout>(R.id.payment_sdk_rl_footer)
        val poweredByLabel = root.findView<TextView>(R.id.pt_tv_powered_by)
        val footerLogo = root.findView<ImageView>(R.id.iv_powered_by)

        // HidePTPoweredBy hides the whole footer and takes precedence over the other two keys.
        if (hidePoweredBy(meta)) {
            hideFooter(footerLayout)
            return
        }
        if (hidePoweredByLabel(meta)) {
            poweredByLabel.visibility = View.GONE
        }
        setPoweredByLogo(meta, footerLogo)
    }

    private fun getMetaData(): Bundle? = requireContext().packageManager
        .getApplicationInfo(requireContext().packageName, PackageManager.GET_META_DATA).metaData

    private fun hidePoweredBy(meta: Bundle) =
        meta.getBoolean("HidePTPoweredBy", false)

    private fun hidePoweredByLabel(meta: Bundle) =
        meta.getBoolean("HidePTPoweredByLabel", false)

    private fun setPoweredByLogo(meta: Bundle, footer: ImageView) {
        // getInt returns 0 for a missing key, so only a positive resource id replaces the layout's
        // logo.
        meta.getInt("PTPoweredByLogo").takeIf { it > 0 }?.let {
            footer.setImageResource(it)
        }
    }

    private fun hideFooter(footerLayout: ConstraintLayout) {
        footerLayout.visibility = View.GONE
    }

    private fun setupCardNumberListener() {
        // updateOriginalAmount reads config with !!, so nothing is attached without a config. The
        // listener needs both the card form and the original-amount view.
        config ?: return
        view?.findViewById<CardForm>(R.id.card_form)?.let { cardForm ->
            view?.findViewById<TextView>(R.id.pt_tv_original_amount)?.let { originalAmount ->
                cardForm.setOnCardNumberChanged { cardNo ->
                    updateOriginalAmount(originalAmount, cardNo!!)
                }
            }
        }
    }

    private fun navigateBack() {
        // Goes through the activity's back dispatch. While backCallback is registered, this shows
        // the same confirmation as a system back press.
        requireActivity().onBackPressed()
    }

    private fun handleBack() {
        val title = getString(R.string.payment_sdk_confirmation)
        val message = getString(R.string.payment_sdk_cancel_alert)
        // cancelPayment runs only after the user confirms.
        showConfirmationDialog(title, message) { cancelPayment() }
    }

    /**
     * Built on first use, when the fragment already has a context.
     */
    private val currencyFormatter by lazy { createCurrencyFormatter() }

    private fun updateOriginalAmount(view: TextView, cardNo: String) {
        val discounted = calculateDiscountedAmount(
            cardNo,
            config!!.amount ?: 0.0,
            config!!.cardDiscount ?: emptyList()
        )

        // With no matching discount, the struck-through original price is hidden and setAmount
        // below shows the full amount.
        if (discounted == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            // Strike-through is OR-ed into the existing paint flags, so other flags on the view
            // are kept.
            view.paintFlags = view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            val currency = currencyFormatter.format(config?.currencyCode)
            view.text = "${config?.amount} $currency"
        }

        // A discount to 90.0 from 100.0 shows 90.0 in the amount field and 100.0 struck through
        // above it.
        getView()?.let { setAmount(it, discounted ?: config?.amount ?: 0.0) }
    }

    /** Returns the amount after the discount matching the longest card prefix, or null if none applies. */
    private fun calculateDiscountedAmount(
        cardNo: String,
        amount: Double,
        discounts: List<PaymentSdkCardDiscount>
    ): Double? {
        // Fewer than four typed digits never match, even against a shorter prefix.
        if (cardNo.length < 4) return null

        val cards = ArrayList<String>()
        for (discount in discounts) {
            cards.addAll(discount.discountCards)
        }
        // Longest prefix wins. With prefixes "4111" and "411111", the number "4111111111111111"
        // matches "411111" first.
        val matchedPrefix = cards.sortedByDescending { it.length }
            .firstOrNull { cardNo.startsWith(it) } ?: return null

        // If the same prefix appears under several discounts, the first one in config order
        // applies.
        val discount = discounts.firstOrNull { it.discountCards.contains(matchedPrefix) } ?: return null
        val discountValue = discount.discountValue
        // Percentage: 100.0 with 10 gives 100 − 10·100/100 = 90.0. Fixed: 100.0 with 5 gives 95.0.
        return if (discount.isPercentage) {
            amount - discountValue * amount / 100.0
        } else {
            amount - discountValue
        }
    }

    private fun isSaveCardChecked(): Boolean {
        val saveCard = view?.findView<CheckBox>(R.id.cb_save_card)
        // Requires tokenisation to be on and the box to be checked; a missing checkbox counts as
        // unchecked.
        return isTokeniseEnabled() && saveCard != null && saveCard.isChecked
    }

    private fun isTokeniseEnabled(): Boolean =
        config?.tokeniseType != PaymentSdkTokenise.NONE

    private fun isSavedCard3ds(): Boolean = config?.isSavedCard3ds == true

    private fun isVisaScheme(scheme: String?): Boolean =
        scheme?.trim()?.equals("visa", ignoreCase = true) == true

    /**
     * A getter, so every call builds a new dialog from the current titles.
     */
    private val discountDialog get() = DiscountsDialog.newInstance(getDiscountTitles())

    private fun getDiscountTitles() =
        config?.cardDiscount?.map { it.discountTitle } ?: emptyList()

    private fun loadLogoRemote(logo: ImageView) {
        // The download and decode run on the IO dispatcher; only the ImageView update switches
        // back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val connection = URL(config?.logoUrl).openConnection() as HttpURLConnection
                connection.connect()
                val bitmap = connection.inputStream.use(BitmapFactory::decodeStream)
                withContext(Dispatchers.Main) { logo.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                // Any thrown failure, including a malformed URL or a connection error, hides the
                // logo.
                withContext(Dispatchers.Main) { logo.gone() }
            }
        }
    }

    private fun setupSaveCard(v: View) {
        val cbSaveCard = v.findView<AppCompatCheckBox>(R.id.cb_save_card)
        val tvSaveCard = v.findView<TextView>(R.id.tv_save_card)
        val btnPay = v.findView<Button>(R.id.pt2_pay_button_id)
        val tvMustToggle = v.findView<TextView>(R.id.tv_must_check_toggle)

        // NONE hides the save-card controls. MERCHANT_MANDATORY checks the box and makes it
        // unclickable. USER_OPTIONAL_DEFAULT_ON starts it checked. USER_MANDATORY starts it
        // unchecked, with the pay button disabled until it is checked.
        cbSaveCard.visible(isTokeniseEnabled())
        tvSaveCard.visible(isTokeniseEnabled())

        cbSaveCard.isClickable = !isMerchantMandatory()
        cbSaveCard.isChecked = isMerchantMandatory() || isOptionalTokeniseOn()

        tvMustToggle.visible(isUserMandatory())
        // In saved-card 3DS mode the pay button is left enabled even under USER_MANDATORY.
        if (!isSavedCard3ds()) {
            btnPay.isEnabled = !isUserMandatory()
        }

        cbSaveCard.setOnCheckedChangeListener { _, isChecked ->
            onSaveCardToggled(btnPay, tvMustToggle, isChecked)
        }
    }

    private fun onSaveCardToggled(
        btnPay: Button,
        tvMustToggle: TextView,
        isChecked: Boolean
    ) {
        // Only USER_MANDATORY ties the button to the box. For other types a toggle changes nothing
        // here, and isSaveCardChecked reads the box at submit time.
        if (isUserMandatory()) {
            btnPay.isEnabled = isChecked
            // The must-check hint is shown exactly while the button is disabled.
            tvMustToggle.visible(!btnPay.isEnabled)
        }
    }

    private fun isMerchantMandatory() =
        config?.tokeniseType == PaymentSdkTokenise.MERCHANT_MANDATORY

    private fun isOptionalTokeniseOn() =
        config?.tokeniseType == PaymentSdkTokenise.USER_OPTIONAL_DEFAULT_ON

    private fun isUserMandatory() =
        config?.tokeniseType == PaymentSdkTokenise.USER_MANDATORY

    private fun setupCardEditTouch(cardForm: CardForm) {
        cardForm.cardEditText.setOnTouchListener { _, e -> onCardTouch(cardForm, e) }
    }

    private fun onCardTouch(cardForm: CardForm, e: MotionEvent): Boolean {
        // Only a finger lift over the end icon counts. For a 600 px wide field with a 48 px icon,
        // that means x ≥ 552.
        if (e.action == MotionEvent.ACTION_UP &&
            e.x >= getCardIconX(cardForm.cardEditText)
        ) {
            startCardScan()
            // Returning true consumes the event, so the tap on the icon is not handled as a normal
            // text-field tap.
            return true
        }
        // All other events fall through to the field's own handling.
        return false
    }

    /** X position, in the field's own coordinates, where the end compound drawable (scan icon) starts. */
    private fun getCardIconX(et: EditText): Int =
        et.width - et.compoundDrawables[2].bounds.width()

    private fun startCardScan() {
        cardScanner?.a(true, true, true)
    }

    private fun submitPayment(cardForm: CardForm) {
        // The countdown stops on every pay tap, even when validation then fails and nothing is
        // sent.
        stopCountdown()

        // Debug mode skips the billing and shipping checks; the card form and CVV checks still
        // run.
        if (!SdkSettings.getDebugMode()) {
            expandableBillingInfo.validate()
        }

        if (isSavedCard3ds()) {
            // A saved card skips the shipping validation and the full card-form check.
            submitSavedCard(cardForm)
        } else {
            if (!SdkSettings.getDebugMode()) {
                expandableShippingInfo.validate()
            }
            if (cardForm.isValid()) {
                submitNewCard(cardForm)
            }
        }
    }

    private fun submitSavedCard(cardForm: CardForm) {
        view?.findViewById<CvvEditText>(R.id.bt_card_form_cvv)?.apply {
            validate()
            // An invalid CVV returns here without calling the ViewModel.
            if (!isValid()) return

            if (!SdkSettings.getDebugMode()) {
                if (!hasValidBillingInfo()) return
            }

            showProgress()
            // The same makePayment call as the new-card path; the save-card flag comes from
            // isSaveCardChecked.
            viewModel.makePayment(
                cardForm.cardNumber,
                cardForm.expirationYear,
                cardForm.expirationMonth,
                cardForm.cardholderName,
                cardForm.cvv,
                isSaveCardChecked()
            )
        }
    }

    private fun hasValidBillingInfo(): Boolean = expandableBillingInfo.isValid()

    private fun submitNewCard(cardForm: CardForm) {
        // Billing and shipping must pass first, then the duplicate check, before anything is sent.
        if (validateAllForms()) {

            // After a 3DS redirect has set transactionRef, another new-card submit finishes with
            // code "4" instead of sending.
            if (isTransactionDuplicated()) {
                finishWithError(ErrorResponseBody("4", "Duplicate transaction"))
                return
            }

            // makePayment's loading LiveData then drives the progress bar and the pay button
            // through setLoading.
            showProgress()
            viewModel.makePayment(
                cardForm.cardNumber,
                cardForm.expirationYear,
                cardForm.expirationMonth,
                cardForm.cardholderName,
                cardForm.cvv,
                isSaveCardChecked()
            )
        }
    }

    private fun validateAllForms(): Boolean {
        if (!SdkSettings.getDebugMode()) {
            if (!expandableBillingInfo.isValid()) return false
            if (!expandableShippingInfo.isValid()) return false
        }

        return true
    }

    private fun isTransactionDuplicated(): Boolean = !transactionRef.isNullOrEmpty()

    private fun showDiscounts() {
        // Without discounts the view keeps whatever visibility the layout gives it.
        if (hasCardDiscounts()) {
            discountsView.visibility = View.VISIBLE
            discountsView.setTitles(getDiscountTitles())
        }
    }

    private fun hasCardDiscounts(): Boolean =
        !config?.cardDiscount.isNullOrEmpty()

    private fun showDiscountsDialog() {
        discountDialog.show(childFragmentManager, "")
    }

    private fun setDiscountClickListener() {
        discountsView.setOnDiscountClickListener {
            showDiscountsDialog()
        }
    }

    private fun showInfoDialog(keyToListen: String) {
        // The key is passed to the dialog, and the same key is listened for in
        // registerResultListeners.
        CountryPickerDialog.newInstance(keyToListen).show(childFragmentManager, "")
    }

    /** Scrolls so that the focused field stays visible above the keyboard. */
    private fun scrollToFocused(scrollView: ScrollView) {
        // A posted scroll can run after the view has left the window; it does nothing then.
        if (!scrollView.isAttachedToWindow) return

        val focused = scrollView.findFocus() ?: return
        val (top, bottom) = calculateScrollPositions(scrollView, focused)
        // The 32 dp margin keeps a gap below the field; at density 2 this is 64 px.
        val paddingPx = (32 * focused.resources.displayMetrics.density).toInt()
        val visibleHeight = scrollView.height - scrollView.paddingBottom - scrollView.paddingTop
        val scrollY = scrollView.scrollY

        // Visible height 1000 − 300 − 50 = 650, scrollY 0, bottom 800: 864 > 650, so the view
        // scrolls to 214.
        if (bottom + paddingPx > scrollY + visibleHeight) {
            scrollView.smoothScrollTo(0, (bottom + paddingPx - visibleHeight).coerceAtLeast(0))
        } else if (top < scrollY + scrollView.paddingTop) {
            // A field above the visible area is scrolled so its top sits at the top padding, never
            // to a negative position.
            scrollView.smoothScrollTo(0, (top - scrollView.paddingTop).coerceAtLeast(0))
        }
    }

    private data class ScrollPositions(val top: Int, val bottom: Int)

    private fun calculateScrollPositions(scrollView: ScrollView, focused: View): ScrollPositions {
        val loc = IntArray(2)
        val scrollLoc = IntArray(2)
        focused.getLocationInWindow(loc)
        scrollView.getLocationInWindow(scrollLoc)

        /**
         * Window positions are turned into scroll-content positions. A field at window y 900, in a
         * ScrollView at y 100 scrolled by 200, gives top 1000.
         */
        val top = loc[1] - scrollLoc[1] + scrollView.scrollY
        val bottom = focused.height + top

        return ScrollPositions(top, bottom)
    }

    private fun setLogo(logo: ImageView) {
        // A supplied bitmap takes precedence over a URL. When neither is set, the logo is hidden.
        when {
            hasNoLogo() -> logo.gone()
            config?.logoBitmap != null -> logo.setImageBitmap(config?.logoBitmap)
            else -> loadLogoFromUri(logo)
        }
    }

    private fun loadLogoFromUri(logo: ImageView) {
        val uri = config?.logoUrl?.let { Uri.parse(it) }

        when {
            // Only a "file" URI loads locally; every other URI goes to loadLogoRemote. The URL is
            // non-null here, because setLogo checked hasNoLogo first.
            uri?.scheme == "file" -> logo.setImageURI(config?.logoUrl?.let { Uri.parse(it) })
            else -> loadLogoRemote(logo)
        }
    }

    private fun setAmount(v: View, amount: Double) {
        val currency = currencyFormatter.format(config?.currencyCode)
        // Uses the Double's own text form, so an amount of 95 shows as "95.0".
        v.findView<TextView>(R.id.pt_tv_amount).text = "$amount $currency"
    }

    private fun hasNoLogo(): Boolean =
        config?.logoBitmap == null && config?.logoUrl == null

    private fun observeViewModel(v: View) {
        viewModel.loading.observe(viewLifecycleOwner) { isLoading -> setLoading(v, isLoading) }
        // Success finishes the fragment with the transaction response.
        viewModel.loadingTransaction.observe(viewLifecycleOwner) { resp -> onTransactionSuccess(resp!!) }
        // A redirect opens the 3DS screen instead of finishing.
        viewModel.getRedirectEvent().observe(viewLifecycleOwner) { resp -> handle3dsRedirect(resp) }
        viewModel.loadingError.observe(viewLifecycleOwner) { resp -> onError(resp) }
        viewModel.getGenericErrorEvent().observe(viewLifecycleOwner) { showGenericError(it) }
        viewModel.getNetworkErrorEvent().observe(viewLifecycleOwner) { showNetworkError(it) }
    }

    private fun setLoading(view: View, isLoading: Boolean) {
        view.findView<View>(R.id.cc_progress_bar).visible(isLoading)
        // The pay button stays disabled while a request is loading.
        view.findView<Button>(R.id.pt2_pay_button_id).isEnabled = !isLoading
    }

    private fun onTransactionSuccess(resp: TransactionResponseBody) = finishWithTransaction(resp)

    private fun handle3dsRedirect(resp: TransactionResponseBody) {
        // Stored before navigating, so a later new-card submit is caught by
        // isTransactionDuplicated.
        transactionRef = resp.tranRef
        showFragment(
            D3sFragment.newInstance(
                config?.profileId,
                resp.redirectUrl,
                resp.returnX,
                resp.tranRef
            )
        )
    }

    private fun onError(resp: ErrorResponseBody) = finishWithError(resp)

    /**
     * Generic and network errors both finish with code "-1" and a localized message.
     */
    private fun showGenericError(b: Boolean?) =
        onError(ErrorResponseBody("-1", getString(R.string.payment_sdk_error_generic)))

    private fun showNetworkError(b: Boolean?) =
        onError(ErrorResponseBody("-1", getString(R.string.payment_sdk_error_network)))

    private fun createCardScanner(cardForm: CardForm) =
        f.a(requireActivity(), { result ->
            onCardScanResult(cardForm, result)
        })

    private fun onCardScanResult(cardForm: CardForm, result: h?) {
        // Any result other than h.b, including null, shows the scan-failed message.
        if (result is h.b) {
            result.a().apply {
                cardForm.cardEditText.setText(d())
                a()?.let { cardForm.cardholderNameEditText.setText(it) }
                if (b() != null && c() != null) {
                    // c() loses its first two characters before being appended, so "ab" and "wxyz"
                    // give "abyz".
                    cardForm.expirationDateEditText.setText(b() + c()!!.drop(2))
                }
            }
            return
        }
        showMessage(getString(R.string.payment_sdk_error_card_scanner_failed))
    }

    private fun registerResultListeners() {
        // These keys match those passed to showInfoDialog from the billing and shipping sections.
        listenForResult("kb") { applyBillingCountry(it) }
        listenForResult("ks") { applyShippingCountry(it) }
    }

    /** The result holds "iso,name" of the chosen country. */
    private fun applyBillingCountry(bundle: Bundle) {
        // "AE,United Arab Emirates" gives iso "AE" and that name. A missing string gives a null
        // iso and an empty name.
        val country = bundle.getString("countryIso")?.split(",")
        val iso = country?.get(0)
        val name = country?.get(1) ?: ""
        expandableBillingInfo.setCountry(iso, name)
    }

    /**
     * Same parsing as applyBillingCountry, applied to the shipping section.
     */
    private fun applyShippingCountry(bundle: Bundle) {
        val country = bundle.getString("countryIso")?.split(",")
        val iso = country?.get(0)
        val name = country?.get(1) ?: ""
        expandableShippingInfo.setCountry(iso, name)
    }

    /**
     * Enabled from creation; it is attached to the dispatcher only in registerBackCallback.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = handleBack()
    }

    /** Added again on each resume, once; the view's lifecycle drops it when the view goes. */
    private fun registerBackCallback() {
        backCallback.remove()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
    }

    /** Maps the theme's title alignment (0 start, 1 center, 2 end) onto the current gravity. */
    private fun computeGravity(alignment: Int, currentGravity: Int): Int =
        when (alignment) {
            // OR-ing keeps the title's other gravity bits. For example, 0 with a current
            // CENTER_VERTICAL gives START | CENTER_VERTICAL.
            0 -> Gravity.START or currentGravity
            1 -> Gravity.CENTER or currentGravity
            2 -> Gravity.END or currentGravity
            else -> Gravity.CENTER
        }

    private fun applyInsets(scrollView: ScrollView, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())

        // Top padding clears the status bar. Bottom padding takes the larger of the navigation bar
        // and the keyboard, so a 120 px bar with an 800 px keyboard gives 800.
        scrollView.setPadding(
            scrollView.paddingLeft,
            systemInsets.top,
            scrollView.paddingRight,
            maxOf(systemInsets.bottom, imeInsets.bottom)
        )

        // A scroll is scheduled only while the keyboard takes space.
        if (imeInsets.bottom > 0) scheduleScroll(scrollView)
        // The insets are returned as received rather than consumed, so children still see them.
        return insets
    }

    private fun onFocusChanged(scrollView: ScrollView, newFocus: View?) {
        if (newFocus != null && scrollView.isAttachedToWindow) {
            scheduleScroll(scrollView)
        }
    }

    private fun scheduleScroll(scrollView: ScrollView) {
        // Each inset pass or focus change posts its own scroll 250 ms later on the view's queue.
        scrollView.postDelayed({ scrollToFocused(scrollView) }, 250L)
    }

    private fun applyTitleAlignment(customThemeAttrs: TypedArray) {
        // The default Gravity.CENTER is none of 0, 1 or 2, so an unset attribute takes
        // computeGravity's else branch.
        val align = customThemeAttrs.getInt(R.styleable.PaymentSdkTheme_payment_sdk_screenTitleAlignment, Gravity.CENTER)
        // Relies on getView(), which is set when applyThemeAttributes runs from onViewCreated.
        view?.findViewById<TextView>(R.id.payment_sdk_tv_title)?.let { title ->
            title.gravity = computeGravity(align, title.gravity)
        }
    }

    private fun applyHideTitleBackground(customThemeAttrs: TypedArray) {
        if (customThemeAttrs.getBoolean(R.styleable.PaymentSdkTheme_payment_sdk_hideScreenTitleBackground, false)) {
            view?.findViewById<TextView>(R.id.payment_sdk_tv_title)?.background = null
        }
    }

    private fun hideShadows(customThemeAttrs: TypedArray) {
        if (customThemeAttrs.getBoolean(R.styleable.PaymentSdkTheme_payment_sdk_hideViewsShadow, false)) {
            // Setting elevation to 0 removes the shadow from each of these views that exists.
            listOf(R.id.payment_sdk_discounts_container, R.id.pt_cl_credit_card,
                R.id.payment_sdk_ll_amount, R.id.pt2_pay_button_id).forEach { id ->
                view?.findViewById<View>(id)?.elevation = 0f
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        // Replaces the whole activity content and adds the step to the back stack, so back returns
        // to this screen.
        requireActivity()
            .supportFragmentManager
            .beginTransaction()
            .addToBackStack(null)
            .replace(android.R.id.content, fragment, "")
            .commit()
    }

    /**
     * A safe cast, so a host that does not implement CountdownCallback is left alone.
     */
    private fun startCountdown() {
        (activity as? CountdownCallback)?.startCountdownTimer()
    }

    private fun stopCountdown() {
        (activity as? CountdownCallback)?.cancelCountdownTimer()
    }
}
