/*
 * Shows push messages from a view model shared with the host activity, switching between the list
 * and an empty-state text, and turns a tapped message into an article card opened in MainActivity.
 * onCreateView must get the view model and set up the adapter before createObservers, because the
 * observers write into the adapter and views; initPushInbox runs after both. onResume and onPause
 * toggle a shown flag on the view model. Deleting all clears the messages, posts an empty list and
 * broadcasts a badge refresh limited to the app's own package.
 */
package de.fenrevia.funke_newsapp.presentation.page.push

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.lib.base.BaseFragment
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity
import de.fenrevia.funke_newsapp.util.ConfigUtils
import de.fenrevia.funke_newsapp.util.LayoutUtils
import de.fenrevia.funke_newsapp.util.PushUtils
import de.fenrevia.funke_newsapp.util.TrackingUtils

class PushInboxFragment : BaseFragment(), View.OnClickListener,
    PushInboxAdapter.ItemClickListener {

    private lateinit var pushInboxViewModel: PushInboxViewModel
    private var progressBar: ProgressBar? = null
    private var pushAdapter: PushInboxAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var inboxEmptyTextView: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity rather than the fragment, so the list and flags outlive a
        // recreated fragment view and are shared through the activity's store.
        pushInboxViewModel = ViewModelProvider(requireActivity()).get(
            PushInboxViewModel::class.java
        )
        val root = inflater.inflate(R.layout.fragment_push_inbox, container, false)
        progressBar = root.findViewById(R.id.progressbar)
        LayoutUtils.setProgressColor(progressBar)
        recyclerView = root.findViewById<View>(R.id.push_inbox_recycler_view) as RecyclerView?
        inboxEmptyTextView = root.findViewById<View>(R.id.push_inbox_no_pushes_text) as TextView?
        initAdapter()
        createObservers()
        if (activity != null)
            pushInboxViewModel.initPushInbox(requireActivity())
        return root
    }

    override fun onResume() {
        super.onResume()
        TrackingUtils.trackScreenView("PushInboxScreen")
        pushInboxViewModel.setIsPushFragmentShown(true)
    }

    override fun onPause() {
        pushInboxViewModel.setIsPushFragmentShown(false)
        super.onPause()
    }

    private fun initAdapter() {
        pushAdapter = PushInboxAdapter(this)
        recyclerView?.let {
            val mylayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            it.layoutManager = mylayoutManager
            it.adapter = pushAdapter
        }
    }

    private fun createObservers() {
        pushInboxViewModel.cleverpushNotificationsList.observe(viewLifecycleOwner) { pushList ->
            pushAdapter?.setItems(pushList)
            pushAdapter?.notifyDataSetChanged()
            // Lists of up to two items count as empty: with 2 items the recycler is hidden and the
            // configured no-pushes text shows; with 3 the list shows.
            if (pushList.isEmpty() || pushList.size <= 2) {
                recyclerView?.visibility = View.GONE
                inboxEmptyTextView?.visibility = View.VISIBLE
                inboxEmptyTextView?.text = pushInboxViewModel.getNoPushesText()
                ConfigUtils.setFirebaseItemStyle(
                    inboxEmptyTextView,
                    pushInboxViewModel.getNoPushesRemoteConfigStyle()
                )
            } else {
                recyclerView?.visibility = View.VISIBLE
                inboxEmptyTextView?.visibility = View.GONE
            }
        }
        // The status is used directly as a View visibility value, so the view model must emit
        // constants such as View.VISIBLE or View.GONE.
        pushInboxViewModel.loadingStatus.observe(viewLifecycleOwner) { status: Int ->
            setLoaderVisibility(status)
        }
    }

    private fun setLoaderVisibility(loaderStatus: Int) {
        progressBar?.visibility = loaderStatus
    }

    override fun onClick(v: View) {
        // Only the delete-all button id acts; clicks from other views are ignored.
        if (v.id == R.id.push_inbox_delete_all_btn) {
            pushInboxViewModel.clearAllMessages(requireContext())
        }
    }

    /**
     * Null items are ignored, and the click is recorded before any checks below. isPremium is true
     * only when customData maps "isPremium" to the string "true"; a non-null "shareUrl" replaces
     * url; "mediaUrl" replaces imageUrl, with null becoming "".
     */
    override fun onPushItemClicked(pushItem: PushModel.PushInboxItem?) {
        pushItem ?: return
        pushInboxViewModel.doPushMessageClick(requireContext(), pushItem.id)
        val customData = pushItem.customData
        var isPremium = false
        if (customData?.containsKey("isPremium") == true) {
            isPremium = "true" == customData["isPremium"]
        }
        var url = pushItem.url
        if (customData?.containsKey("shareUrl") == true) {
            url = customData["shareUrl"] as String? ?: url
        }
        var imageUrl: String? = ""
        if (customData?.containsKey("mediaUrl") == true) {
            imageUrl = customData["mediaUrl"] as String? ?: ""
        } else {
            imageUrl = pushItem.imageUrl
        }
        // The article link is always pushItem.url, even when shareUrl was overridden; an empty one
        // stops here after the click was recorded, while a null one still opens the card.
        val alternativeUrl: String? = pushItem.url
        if (alternativeUrl?.isEmpty() == true) return
        val shareUrl = PushUtils.refineShareUrl(url)
        val card = ArticleCard(imageUrl, pushItem.title, alternativeUrl, isPremium, shareUrl, "")
        openArticleCardWithIntent(card)
    }

    override fun onDeleteAll() {
        if (context != null) {
            pushInboxViewModel.clearAllMessages(requireContext())
            // postValue hands the empty list to the main thread later, and the observer then hides
            // the recycler and shows the empty text.
            pushInboxViewModel.cleverpushNotificationsList.postValue(ArrayList())
            App.getApplication().sendBroadcast(
                Intent("refresh_badge_count").setPackage(
                    App.getApplication().packageName
                )
            )
        }
    }

    private fun openArticleCardWithIntent(card: ArticleCard) {
        val articleIntent = Intent(context, MainActivity::class.java)
        articleIntent.action = "openArticleSeparately"
        articleIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        articleIntent.putExtra("articleCard", card)
        // The data is set to the intent's own intent-scheme URI, built after the action and flags
        // are set so that they are part of it.
        articleIntent.data = Uri.parse(articleIntent.toUri(Intent.URI_INTENT_SCHEME).toString())
        requireContext().startActivity(articleIntent)
    }
}
