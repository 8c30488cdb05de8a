/*
 * A fragment where the user enters a six-character pairing code to redeem a membership and sees
 * the current membership state. On resume, non-demo builds subscribe to the combined
 * membership-status and connectivity streams, which drive the instruction, status text and tick
 * views on the main thread. Submitting sends the code through membershipRepository.redeemCode on
 * an io thread and shows a spinner until the result or the error restores the inputs. Both
 * subscriptions live in disposables, which onPause clears along with the input and the keyboard.
 * The view fields are set in onCreateView and handlers dereference them with !!, so those handlers
 * must run after it.
 */
package com.renrilin.advantage

import io.reactivex.disposables.CompositeDisposable

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton
import app.connectivity.ConnectionState
import app.connectivity.InternetConnectivityMonitor
import com.renrilin.advantage.launcher.views.LockableViewPager
import com.renrilin.advantage.membership.MembershipBase
import com.renrilin.advantage.membership.model.MembershipStatus
import com.renrilin.advantage.myair5.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import org.koin.java.KoinJavaComponent
import timber.log.Timber

class IntegrationFragment : BaseFragment(), View.OnClickListener {


    private var helpToggle: ToggleButton? = null
    private var backButton: Button? = null
    private var sendCodeButton: Button? = null
    private var pairCodeInput: EditText? = null
    private var infoStatusText: TextView? = null
    private var instructionText: TextView? = null
    private var membershipTick: ImageView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Resolved from Koin when the fragment is constructed.
     */
    private val membershipRepository : MembershipBase = KoinJavaComponent.get<MembershipBase>(MembershipBase::class.java)
    /**
     * Holds the redeem request and the membership subscription. onPause clears it, so neither delivers
     * results after that.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set only by newInstance, as a plain field that is not saved in the arguments. A fragment the
     * system recreates has null here, so Back takes its fallback branch.
     */
    private var viewPagerRef: WeakReference<LockableViewPager>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_integration, container, false)

        sendCodeButton = view.findViewById(R.id.sendCode)
        sendCodeButton!!.setOnClickListener(this)

        backButton = view.findViewById(R.id.btnBack)
        backButton!!.setOnClickListener(this)
        helpToggle = view.findViewById(R.id.btnHelp)
        helpToggle!!.setOnClickListener(this)

        pairCodeInput = view.findViewById(R.id.pairCode)
        pairCodeInput!!.setOnClickListener(this)
        // The editor's Done action submits the code, just as the send button does.
        pairCodeInput!!.setOnEditorActionListener { textView, actionId, event ->
            onPairCodeEditorAction(textView, actionId, event)
        }

        infoStatusText = view.findViewById(R.id.info_status_text)
        instructionText = view.findViewById(R.id.instruction_text)
        membershipTick = view.findViewById(R.id.membership_tick)
        membershipTick!!.visibility = View.GONE
        progressBar = view.findViewById(R.id.progressBar)
        progressBar!!.visibility = View.GONE
        return view
    }

    fun hideKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This uses the input's window token, so pairCodeInput must already be bound.
        // requireActivity throws if the fragment is detached.
        imm.hideSoftInputFromWindow(pairCodeInput!!.windowToken, 0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // While help is checked the back button is hidden, and unchecking shows it again.
            R.id.btnHelp -> if (helpToggle!!.isChecked) {
                backButton!!.visibility = View.GONE
            } else {
                backButton!!.visibility = View.VISIBLE
            }

            R.id.btnBack -> {
                val viewPager: LockableViewPager? = viewPagerRef?.get()
                if (viewPager != null) {
                    // This moves the pager to page index 9 without smooth scrolling.
                    viewPager.setCurrentItem(9, false)
                } else {
                    // not hosted in a view pager
                    AppUtils.showMainMessageAction(
                        activity,
                        "FragmentAdvancedSetup",
                        0,
                        SharedPreferencesStore.lastAirconFragment)
                }

            }

            R.id.sendCode -> submitPairCode()

            R.id.pairCode -> AppUtils.showKeyboard(v.context, pairCodeInput, true)
        }
    }

    /**
     * This builds and returns a new fragment rather than configuring the receiver, so it needs an
     * existing instance to call it on.
     */
    fun newInstance(sectionNumber: Int, viewPager: LockableViewPager?): IntegrationFragment {
        val fragment = IntegrationFragment()
        fragment.viewPagerRef = WeakReference(viewPager)
        val args = Bundle()
        args.putInt(ARG_POSITION, sectionNumber)
        fragment.arguments = args
        return fragment
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
        // This drops any partly typed code, so it does not survive leaving the screen.
        pairCodeInput!!.setText("")
        progressBar!!.visibility = View.GONE
        // clear() rather than dispose() leaves the container usable, so onResume can add a
        // subscription again.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Membership is watched only on a non-demo build. Otherwise the tick stays
        // hidden, as set in onCreateView.
        if (!hardwareInfo.isDemoBuildDetected()) {
            // combineLatest emits only after both streams have produced a value, then again on
            // each change of either.
            disposables.add(
                Observable.combineLatest(
                    membershipRepository.membershipStatusSubject,
                    (KoinJavaComponent.get<InternetConnectivityMonitor>(InternetConnectivityMonitor::class.java))
                        .connectionStates,
                    { membership: MembershipStatus, connectionState: ConnectionState ->
                        this.combineStatus(membership, connectionState)
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe { state: StatusPair ->
                        updateMembershipView(state.membershipStatus, state.connectionState == ConnectionState.Connected)
                        // Any status update hides the spinner, even while a redeem request is
                        // still pending.
                        progressBar!!.visibility = View.GONE
                    }
            )
        }
        // Setting the state in code does not fire onClick, so the back button is shown here to
        // match the unchecked state.
        helpToggle!!.isChecked = false
        backButton!!.visibility = View.VISIBLE
    }

    private fun combineStatus(
        membershipStatus: MembershipStatus,
        connectionState: ConnectionState
    ): StatusPair {
        // This pairs the latest value of each stream so one subscriber can react to both together.
        return StatusPair(membershipStatus, connectionState)
    }

    private inner class StatusPair(
        var membershipStatus: MembershipStatus,
        var connectionState: ConnectionState,
    )

    private fun onPairCodeEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitPairCode()
        }
        /**
         * Returning false leaves the action unconsumed, so the editor's default Done handling
         * still runs.
         */
        return false
    }

    private fun submitPairCode() {
        // trim with it <= ' ' strips spaces and control characters from both ends. " 123456 "
        // becomes "123456". Any length other than 6 is ignored silently.
        val pairText = pairCodeInput!!.text.toString().trim { it <= ' ' }
        if (pairText.length == 6) {
            hideKeyboard()
            infoStatusText!!.text = ""
            // INVISIBLE keeps the inputs' space in the layout while the request runs, so nothing
            // shifts.
            hidePairInputs()
            progressBar!!.visibility = View.VISIBLE
            // Success shows the returned message and failure shows a fixed notice. Both paths
            // restore the inputs and hide the spinner.
            disposables.add(
                membershipRepository.redeemCode(pairText)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { message: String ->
                            showPairResult(message)
                        }
                    ) { throwable: Throwable ->
                        showPairError(throwable)
                    })
        }
    }

    private fun hidePairInputs() {
        pairCodeInput!!.visibility = View.INVISIBLE
        sendCodeButton!!.visibility = View.INVISIBLE
    }

    private fun showPairInputs() {
        pairCodeInput!!.visibility = View.VISIBLE
        sendCodeButton!!.visibility = View.VISIBLE
    }

    /**
     * Unlike hidePairInputs, this uses GONE, so hidden instructions release their layout space.
     */
    private fun setInstructionsVisible(visible: Boolean) {
        if (visible) {
            pairCodeInput!!.visibility = View.VISIBLE
            sendCodeButton!!.visibility = View.VISIBLE
            instructionText!!.visibility = View.VISIBLE
        } else {
            pairCodeInput!!.visibility = View.GONE
            sendCodeButton!!.visibility = View.GONE
            instructionText!!.visibility = View.GONE
        }
    }

    private fun showPairResult(message: String) {
        // The message from the repository is shown unchanged.
        infoStatusText!!.text = message
        showPairInputs()
        progressBar!!.visibility = View.GONE
    }

    private fun showPairError(throwable: Throwable) {
        showPairInputs()
        // The status text says the request failed, with the membership service's own wording; the
        // error itself goes to the log.
        infoStatusText!!.text = "There was an error, please try again in a few minutes"
        Timber.d(throwable)
        progressBar!!.visibility = View.GONE
    }

    private fun updateMembershipView(membershipStatus: MembershipStatus, isConnected: Boolean) {
        // With no connection, the offline branch below applies whatever the membership status is.
        if (isConnected) {
            when (membershipStatus) {
                MembershipStatus.ActiveMember -> {
                    Timber.d("Membership status Active")
                    setInstructionsVisible(false)
                    infoStatusText!!.text = "Congratulations! You have an Active MyMembership"
                    membershipTick!!.visibility = View.VISIBLE
                }

                MembershipStatus.NotAMember -> {
                    Timber.d("Membership status NotAMember")
                    setInstructionsVisible(true)
                    membershipTick!!.visibility = View.GONE
                    infoStatusText!!.text = ""
                }

                MembershipStatus.Expired -> {
                    Timber.d("Membership status Expired")
                    setInstructionsVisible(true)
                    infoStatusText!!.text = "Your MyMembership has expired"
                    membershipTick!!.visibility = View.GONE
                }

                MembershipStatus.Offline -> {
                    Timber.d("Membership status offline")
                    // A connected device can still report Offline status. The pairing inputs are
                    // hidden then, since redeeming would not be possible.
                    setInstructionsVisible(false)
                    membershipTick!!.visibility = View.GONE
                    infoStatusText!!.text = "Offline - please check again later"
                }

            }

        } else {
            // The code inputs and instructions are removed because redeeming needs the network.
            setInstructionsVisible(false)
            membershipTick!!.visibility = View.GONE
            infoStatusText!!.text = "Internet connection is needed for MyMembership"
        }
    }

    companion object {
        private val TAG: String = IntegrationFragment::class.java.simpleName
        private const val ARG_POSITION = "position"
    }
}
