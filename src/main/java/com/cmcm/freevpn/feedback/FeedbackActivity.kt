/*
 * Runs a feedback form: the user picks a question category, types a required description,
 * optionally picks a contact method and contact text, and attaches up to three gallery images
 * before submitting through FeedbackApi.submit. Text watchers copy each edit into descriptionText
 * and contactText, then recompute whether the submit button is enabled. A picked image goes
 * through ImageLoadTask, which resolves its file path and a scaled bitmap off the main thread and
 * then fills the next free slot. The lists imagePaths and bitmaps and the three slot views stay
 * index-aligned, and removeImage re-packs them after a delete. startLoading and finishLoading swap
 * the submit button for a spinner and set the submitting flag, which blocks Back until
 * onSubmitResult runs.
 */
package com.cmcm.freevpn.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.ResourceIds.ViewIds
import com.cmcm.freevpn.extensions.hide
import com.cmcm.freevpn.extensions.show
import com.cmcm.freevpn.extensions.showDialog
import com.cmcm.freevpn.extensions.startActivityForResultSafely
import com.cmcm.freevpn.extensions.startIntent
import com.cmcm.freevpn.ui.BaseAppCompatActivity
import com.cmcm.freevpn.ui.IconFontTextView
import com.cmcm.freevpn.ui.SingleChoiceDialog
import com.cmcm.freevpn.ui.view.TitleBar
import com.cmcm.freevpn.ui.view.TitleBarBuilder
import com.cmcm.freevpn.ui.view.VPNLoadingView
import com.cmcm.freevpn.util.DisplayUtils
import com.cmcm.freevpn.util.NetworkUtil

import free.vpn.usa.unlock.proxy.leopard.R

import org.jetbrains.anko.internals.AnkoInternals

import java.lang.ref.WeakReference

class FeedbackActivity : BaseAppCompatActivity(), View.OnClickListener, View.OnFocusChangeListener,
    FeedbackApi.FeedbackCallback {

    /**
     * Starts at 5, the last of the six entries ("Others"). It is also passed to the question
     * dialog as the preselected row.
     */
    private var questionIndex = 5
    /**
     * -1 means no contact method is chosen yet. It is passed to the dialog as the preselection,
     * and imType stays null until a choice is made.
     */
    private var contactIndex = -1
    /**
     * These labels are sent to the server. They are matched by position to the six localized
     * dialog rows in showQuestionDialog, so both orders must stay the same.
     */
    private val questionOptions = arrayOf(
        "Cannot Connect",
        "Slow speed",
        "Can't Access App",
        "Disconnected Often",
        "Points",
        "Others"
    )
    /**
     * Shown as-is in the contact dialog. The chosen entry is copied into imType and submitted
     * unchanged.
     */
    private val contactMethods = arrayOf(
        "Email",
        "Whatsapp",
        "Skype",
        "LINE",
        "Hangout"
    )
    private var descriptionWatcher: DescriptionWatcher? = null
    private var contactWatcher: ContactWatcher? = null
    /**
     * Holds the latest text pushed by the watchers. It is null until the field is first edited.
     */
    private var descriptionText: CharSequence? = null
    private var contactText: CharSequence? = null
    /**
     * True from startLoading until finishLoading. onBackPressed and ImageLoadTask both read it.
     */
    private var submitting = false
    /**
     * Holds no slots until onCreate fills it with the three image views. deleteButtons follows the
     * same pattern.
     */
    private var imageViews = arrayOfNulls<ImageView>(0)
    private var deleteButtons = arrayOfNulls<View>(0)
    /**
     * Entry i is the bitmap shown in imageViews[i] for imagePaths[i]. Each bitmap is recycled when
     * it is removed or when the form resets.
     */
    private val bitmaps = ArrayList<Bitmap>()
    private var selectedIndex = -1
    private val imagePaths = ArrayList<String>()
    /**
     * Debounce flag. Each accepted click clears it, and onClick sets it back 200 ms later.
     */
    private var clickEnabled = true

    private var contactValue: String? = null
    /**
     * Name of the chosen contact method. Null means none was picked, and submitFeedback then sends
     * an empty string.
     */
    private var imType: String? = null

    /**
     * Keeps the activity in a mutable nullable field so onDestroy can clear it. Subclasses only
     * act in onTextChanged.
     */
    open class ActivityTextWatcher(activity: FeedbackActivity) : TextWatcher {
        var activity: FeedbackActivity? = activity

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {}
    }

    class DescriptionWatcher(activity: FeedbackActivity) : ActivityTextWatcher(activity) {

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            super.onTextChanged(charSequence, start, before, count)
            // The activity is null after onDestroy, so a late text callback does nothing.
            activity?.setDescription(charSequence)
        }
    }

    class ContactWatcher(activity: FeedbackActivity) : ActivityTextWatcher(activity) {

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            super.onTextChanged(charSequence, start, before, count)
            activity?.setContactInfo(charSequence)
        }
    }

    private fun setDescription(text: CharSequence) {
        descriptionText = text
        updateSubmitState()
    }

    /**
     * Contact text only changes the hint colour. The submit button still depends only on the
     * description, through updateSubmitState.
     */
    private fun setContactInfo(text: CharSequence) {
        contactText = text
        // The contact hint turns red while no contact info is entered
        if (text.length == 0) {
            findViewById<IconFontTextView>(ViewIds.contact_info_required_alert)!!
                .setTextColor(resources.getColor(R.color.pastel_red))
            findViewById<TextView>(ViewIds.contact_info_required_alerttext)!!
                .setTextColor(resources.getColor(R.color.pastel_red))
        } else {
            findViewById<IconFontTextView>(ViewIds.contact_info_required_alert)!!
                .setTextColor(resources.getColor(R.color.pastel_gray))
            findViewById<TextView>(ViewIds.contact_info_required_alerttext)!!
                .setTextColor(resources.getColor(R.color.pastel_gray))
        }
        updateSubmitState()
    }

    /**
     * Builds localized labels and matching description hints on each call. Picking a row stores
     * its index and swaps the description hint. For example, index 1 shows the
     * vpn_feedback_combo_text_2 hint, and submitting then sends "Slow speed". Rows 4 to 6 share
     * the generic hint.
     */
    private fun showQuestionDialog() {
        val questions = arrayOf(
            getString(R.string.vpn_feedback_combo_1),
            getString(R.string.vpn_feedback_combo_2),
            getString(R.string.vpn_feedback_combo_3),
            getString(R.string.vpn_feedback_combo_4),
            getString(R.string.vpn_feedback_combo_5),
            getString(R.string.vpn_feedback_combo_6)
        )
        val hints = arrayOf(
            getString(R.string.vpn_feedback_combo_text_1),
            getString(R.string.vpn_feedback_combo_text_2),
            getString(R.string.vpn_feedback_combo_text_3),
            getString(R.string.vpn_feedback_hint),
            getString(R.string.vpn_feedback_hint),
            getString(R.string.vpn_feedback_hint)
        )
        SingleChoiceDialog(this, getString(R.string.vpn_feedback_combo_default), questions,
            SingleChoiceDialog.OnItemSelectedListener { index ->
                questionIndex = index
                findViewById<EditText>(ViewIds.edit_fb_desc)!!.hint = hints[index]
            }, questionIndex).show()
    }

    /**
     * The chosen index is kept as the next preselection, and the method name is kept for
     * submission.
     */
    private fun showContactDialog() {
        SingleChoiceDialog(this, getString(R.string.vpn_feedback_select_contact), contactMethods,
            SingleChoiceDialog.OnItemSelectedListener { index ->
                contactIndex = index
                imType = contactMethods[index]
            }, contactIndex).show()
    }

    /**
     * The slot views are looked up before their listeners are attached, and the watchers are
     * created before they are registered. The final updateSubmitState disables submit, because
     * descriptionText is still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        TitleBarBuilder.create(findViewById<TitleBar>(ViewIds.titleBar))
            .setBackgroundColor(resources.getColor(R.color.gen_primary_color))
            .setBackClickListener(View.OnClickListener { finish() })
            .setTitle(R.string.vpn_feedback)
        // Exactly three slots are created. maxImageCount indexes into these arrays, so the two
        // counts must match.
        imageViews = arrayOf(
            findViewById<ImageView>(ViewIds.feedback_image1),
            findViewById<ImageView>(ViewIds.feedback_image2),
            findViewById<ImageView>(ViewIds.feedback_image3)
        )
        for (i in imageViews.indices) {
            imageViews[i]!!.setOnClickListener(this)
        }
        deleteButtons = arrayOf(
            findViewById<IconFontTextView>(ViewIds.delete_image1),
            findViewById<IconFontTextView>(ViewIds.delete_image2),
            findViewById<IconFontTextView>(ViewIds.delete_image3)
        )
        for (i in deleteButtons.indices) {
            deleteButtons[i]!!.setOnClickListener(this)
        }
        descriptionWatcher = DescriptionWatcher(this)
        contactWatcher = ContactWatcher(this)
        findViewById<EditText>(ViewIds.edit_fb_desc)!!.setOnFocusChangeListener(this)
        findViewById<IconFontTextView>(ViewIds.edit_fb_add_image_button)!!.setOnClickListener(this)
        findViewById<Button>(ViewIds.btn_submit)!!.setOnClickListener(this)
        findViewById<EditText>(ViewIds.edit_fb_desc)!!.addTextChangedListener(descriptionWatcher)
        findViewById<EditText>(ViewIds.edit_connect)!!.addTextChangedListener(contactWatcher)
        findViewById<LinearLayout>(ViewIds.feedback_common_question_layout)!!.setOnClickListener(View.OnClickListener { showQuestionDialog() })
        findViewById<LinearLayout>(ViewIds.feedback_im_type_layout)!!.setOnClickListener(View.OnClickListener { showContactDialog() })
        updateSubmitState()
    }

    /**
     * Detaches every listener and clears each watcher's activity reference so pending text
     * callbacks cannot reach this instance. resetForm then recycles the bitmaps.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<EditText>(ViewIds.edit_fb_desc)!!.onFocusChangeListener = null
        findViewById<IconFontTextView>(ViewIds.edit_fb_add_image_button)!!.setOnClickListener(null)
        findViewById<Button>(ViewIds.btn_submit)!!.setOnClickListener(null)
        findViewById<EditText>(ViewIds.edit_fb_desc)!!.removeTextChangedListener(descriptionWatcher)
        descriptionWatcher?.activity = null
        findViewById<EditText>(ViewIds.edit_connect)!!.removeTextChangedListener(contactWatcher)
        contactWatcher?.activity = null
        for (i in imageViews.indices) {
            imageViews[i]!!.setOnClickListener(null)
        }
        for (i1 in deleteButtons.indices) {
            deleteButtons[i1]!!.setOnClickListener(null)
        }
        resetForm()
    }

    /**
     * imagePaths is cleared first, so the later checks see zero images: the add button is
     * re-enabled (0 < 3) and the add-image hint is shown again.
     */
    private fun resetForm() {
        imagePaths.clear()
        for (i in imageViews.indices) {
            imageViews[i]!!.setImageBitmap(null)
            imageViews[i]!!.tag = null
        }
        for (i in deleteButtons.indices) {
            deleteButtons[i]!!.hide()
            deleteButtons[i]!!.tag = null
        }
        // Recycling happens before the list is cleared, while the bitmaps are still reachable.
        for (bitmap in bitmaps) {
            bitmap.recycle()
        }
        bitmaps.clear()
        findViewById<IconFontTextView>(ViewIds.edit_fb_add_image_button)!!.isEnabled = imagePaths.size < maxImageCount
        if (imagePaths.isEmpty()) {
            findViewById<TextView>(ViewIds.add_img_hint)!!.show()
        }
    }

    override fun getFitsSystemWindowIds(): IntArray? {
        return intArrayOf(R.id.rootview)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (!isFinishing) {
                    finish()
                }
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * With no network, only a dialog is shown and the spinner never starts. Otherwise the
     * description is trimmed, and any intent prefix is joined in front with a space: prefix "vip"
     * and text " slow " become "vip slow". A blank contact is sent as "".
     */
    private fun submitFeedback() {
        if (!NetworkUtil.isNetworkAvailable(this@FeedbackActivity)) {
            showDialog(R.string.vpn_toast_no_internet, 0)
        } else {
            startLoading()
            // The text is trimmed first, so contact text made only of spaces counts as no contact.
            val hasContact = !TextUtils.isEmpty(contactText?.toString()?.trim())
            var description: String? = null
            if (descriptionText != null) {
                description = descriptionText!!.toString().trim()
            }
            // Read from the intent that started the screen. launch never sets this extra, so it is
            // empty when the screen is opened that way.
            val extraTag = intent.getStringExtra(FeedbackActivity.extraPrefixKey)
            if (!TextUtils.isEmpty(extraTag)) {
                description = extraTag + " " + description
            }
            val question = questionOptions[questionIndex]
            val contactInfo: String?
            if (hasContact) {
                contactInfo = contactText?.toString()?.trim()
            } else {
                contactInfo = ""
            }
            // The activity is passed both as the context and as the callback, so the outcome
            // arrives in onSubmitResult.
            FeedbackApi.submit(this, question, description, imType ?: "", contactInfo, imagePaths, this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Hiding is delayed 100 ms after resume rather than done immediately.
        Handler().postDelayed({ hideKeyboard() }, 100)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    /**
     * The picked image comes back in onActivityResult under pickImageRequestCode.
     */
    private fun pickImage() {
        startActivityForResultSafely(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            FeedbackActivity.pickImageRequestCode)
    }

    /**
     * Hides the keyboard, then swaps the submit button for the spinner. The spinner starts only if
     * its container is not already visible, so a repeated call does not restart it. Calling
     * setOnClickListener makes the container clickable, so it absorbs taps meant for the form
     * underneath.
     */
    @Synchronized private fun startLoading() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (currentFocus != null) {
            inputManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        findViewById<Button>(ViewIds.btn_submit)!!.hide()
        val loadingContainer = findViewById<RelativeLayout>(ViewIds.loading_main)
        if (loadingContainer != null && loadingContainer.visibility != View.VISIBLE) {
            findViewById<VPNLoadingView>(ViewIds.loading_circle)!!.start()
            loadingContainer.show()
            loadingContainer.setOnClickListener(null)
        }
        submitting = true
    }

    /**
     * Stops the spinner only when its container is not already INVISIBLE, then brings the submit
     * button back and clears submitting.
     */
    @Synchronized private fun finishLoading() {
        val loadingContainer = findViewById<RelativeLayout>(ViewIds.loading_main)
        if (loadingContainer != null && loadingContainer.visibility != View.INVISIBLE) {
            findViewById<VPNLoadingView>(ViewIds.loading_circle)!!.stop()
            loadingContainer.hide()
        }
        findViewById<Button>(ViewIds.btn_submit)!!.show()
        submitting = false
    }

    /**
     * Holds the activity through a WeakReference so a slow load does not keep a closed screen
     * alive.
     */
    private class ImageLoadTask(activity: FeedbackActivity, imageUri: Uri) : AsyncTask<Void, Void, Bitmap>() {

        private var imagePath: String? = null

        private val activityRef = WeakReference<FeedbackActivity>(activity)

        private var imageUri: Uri? = imageUri


        /**
         * Queries the MediaStore DATA column for the file path, then loads a bitmap scaled to at
         * most 100 dp. A null cursor, an empty path or any exception returns null. The cursor is
         * always closed in finally.
         */
        override fun doInBackground(vararg voids: Void): Bitmap? {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            var cursor: Cursor? = null
            try {
                val activity = activityRef.get() ?: return null
                cursor = activity.contentResolver.query(imageUri!!, projection, null, null, null)
                if (cursor == null) {
                    return null
                }
                cursor.moveToFirst()
                imagePath = cursor.getString(cursor.getColumnIndex(projection[0]))
                if (TextUtils.isEmpty(imagePath)) {
                    return null
                }
                val maxSize = DisplayUtils.dpToPx(FreeVPNApplication.getInstance(), 100f)
                return FeedbackApi.loadScaledBitmap(imagePath, maxSize)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            return null
        }

        /**
         * Puts the bitmap into the slot at index imagePaths.size, which is the first free slot
         * because slots are kept packed. For example, with two images loaded it fills slot 2, and
         * the add button is disabled because 3 < 3 is false. If all three slots are full, the
         * bitmap is recycled instead.
         */
        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            val activity = activityRef.get() ?: return
            if (!activity.isFinishing && !TextUtils.isEmpty(imagePath)) {
                if (bitmap != null) {
                    val currentSize = activity.imagePaths.size
                    if (currentSize < FeedbackActivity.maxImageCount) {
                        activity.imageViews[currentSize]!!.setImageBitmap(bitmap)
                        activity.imageViews[currentSize]!!.tag = imagePath
                        activity.deleteButtons[currentSize]!!.tag = imagePath
                        activity.deleteButtons[currentSize]!!.show()
                        activity.imagePaths.add(imagePath!!)
                        activity.bitmaps.add(bitmap)
                        activity.findViewById<IconFontTextView>(ViewIds.edit_fb_add_image_button)!!.isEnabled = activity.imagePaths.size < FeedbackActivity.maxImageCount
                        if (!activity.imagePaths.isEmpty()) {
                            activity.findViewById<TextView>(ViewIds.add_img_hint)!!.hide()
                        }
                    } else {
                        bitmap.recycle()
                        return
                    }
                }
                imageUri = null
            } else {
                // This path runs when the screen is finishing or no path was found. The spinner is
                // reset only when no submission is in flight, and any bitmap is recycled because
                // nothing will show it.
                if (!activity.isFinishing && !activity.submitting) {
                    activity.finishLoading()
                }
                if (bitmap != null) {
                    bitmap.recycle()
                }
            }
        }
    }

    /**
     * Only a successful picker result carrying a non-empty URI starts a load. A cancelled pick
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (resultCode == RESULT_OK) {
                if (requestCode == FeedbackActivity.pickImageRequestCode) {
                    if (data.data != null) {
                        val uri = data.data
                        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                            FeedbackActivity.ImageLoadTask(this@FeedbackActivity, uri).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    }
                }
            }
        }
    }

    /**
     * When the description loses focus, blank text gives it a red border, hides the divider and
     * shows the "required" notice. Non-blank text reverses all three.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (findViewById<EditText>(ViewIds.edit_fb_desc) === view && !hasFocus) {
            if (!TextUtils.isEmpty(descriptionText?.toString()?.trim())) {
                findViewById<RelativeLayout>(ViewIds.edit_fb_desc_container)!!.setBackgroundResource(0)
                findViewById<View>(ViewIds.form_divider)!!.show()
                findViewById<RelativeLayout>(ViewIds.feedback_require_container)!!.hide()
            } else {
                findViewById<RelativeLayout>(ViewIds.edit_fb_desc_container)!!.setBackgroundResource(R.drawable.border_red)
                findViewById<View>(ViewIds.form_divider)!!.hide()
                findViewById<RelativeLayout>(ViewIds.feedback_require_container)!!.show()
            }
        }
    }

    /**
     * Buttons are matched by identity with findViewById, and slots by id. A filled slot has a
     * non-null tag and ignores taps, while an empty slot opens the picker.
     */
    override fun onClick(view: View?) {
        if (view == null || !clickEnabled) {
            return
        }
        // Ignore further clicks for a short moment
        clickEnabled = false
        // Clicks are accepted again 200 ms after each accepted click.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                clickEnabled = true
            }
        }, 200)
        if (view === findViewById<View>(ViewIds.edit_fb_add_image_button)) {
            pickImage()
        } else if (view === findViewById<View>(ViewIds.btn_submit)) {
            submitFeedback()
        } else if (view.id == R.id.delete_image1 || view.id == R.id.delete_image2 || view.id == R.id.delete_image3) {
            removeImage(view)
        } else if (view.id == R.id.feedback_image1 || view.id == R.id.feedback_image2 || view.id == R.id.feedback_image3) {
            if (view.tag == null) {
                pickImage()
            }
        }
    }

    /**
     * The delete button's tag holds the image path. Its path and bitmap are removed at the same
     * index, and then every slot is redrawn from the lists so later images shift left. For
     * example, deleting the middle of [a, b, c] leaves slot 0 = a, slot 1 = c, clears slot 2 and
     * re-enables the add button.
     */
    private fun removeImage(view: View) {
        if (view.tag != null || view.tag is String) {
            val path = view.tag as String
            val index = imagePaths.indexOf(path)
            if (index != -1) {
                imagePaths.removeAt(index)
                imageViews[index]!!.setImageBitmap(null)
                bitmaps.removeAt(index).recycle()
            }
            val amount = imagePaths.size
            for (i in 0..FeedbackActivity.maxImageCount - 1) {
                if (i < amount) {
                    imageViews[i]!!.setImageBitmap(bitmaps[i])
                    imageViews[i]!!.tag = imagePaths[i]
                    deleteButtons[i]!!.tag = imagePaths[i]
                    deleteButtons[i]!!.show()
                } else {
                    imageViews[i]!!.setImageBitmap(null)
                    imageViews[i]!!.tag = null
                    deleteButtons[i]!!.tag = null
                    deleteButtons[i]!!.hide()
                }
            }
            findViewById<IconFontTextView>(ViewIds.edit_fb_add_image_button)!!.isEnabled = amount < FeedbackActivity.maxImageCount
            if (imagePaths.isEmpty()) {
                findViewById<TextView>(ViewIds.add_img_hint)!!.show()
            }
        }
    }

    /**
     * The only rule for submitting is a description that is not blank after trimming.
     */
    private fun updateSubmitState() {
        val enabled = !TextUtils.isEmpty(descriptionText?.toString()?.trim())
        findViewById<Button>(ViewIds.btn_submit)!!.isEnabled = enabled
    }

    /**
     * On success, the text fields are cleared (which fires the watchers), the images are reset and
     * the screen closes. On failure, a dialog is shown and everything entered is kept so the user
     * can retry.
     */
    override fun onSubmitResult(success: Boolean) {
        if (!isFinishing) {
            finishLoading()
        }
        if (success) {
            showDialog(R.string.vpn_uninstall_feedback_submitted, 1)
            findViewById<EditText>(ViewIds.edit_fb_desc)!!.setText("")
            findViewById<EditText>(ViewIds.edit_connect)!!.setText("")
            resetForm()
            if (!isFinishing) {
                finish()
            }
        } else {
            showDialog(R.string.vpn_mainpage_unstable_internet, 1)
        }
    }

    /**
     * Back is ignored while a submission is in flight.
     */
    override fun onBackPressed() {
        if (!submitting && !isFinishing) {
            super.onBackPressed()
        }
    }

    /**
     * Falls back to a new View when nothing has focus, so no null check is needed before reading
     * the window token.
     */
    private fun hideKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentView = currentFocus ?: View(this)
        inputManager.hideSoftInputFromWindow(currentView.windowToken, 0)
    }

    companion object {

        /**
         * The intent extra key whose value submitFeedback puts in front of the description.
         */
        private var extraPrefixKey = "extra_prefix_tag"
        private const val TAG = "FeedbackActivity"
        private var pickImageRequestCode = 5000
        /**
         * Must not exceed the three slots built in onCreate, since onPostExecute and removeImage
         * index the slot arrays up to this count.
         */
        private var maxImageCount = 3

        /**
         * Opens the screen with no extras, so no description prefix is set.
         * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance in the task.
         */
        fun launch(activity: Activity) {
            val intent = AnkoInternals.createIntent(activity, FeedbackActivity::class.java, emptyArray())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startIntent(intent)
        }
    }
}
