/*
 * Builds a paged teaser carousel. setup turns each nested teaser of an ArticleCard into a
 * single-teaser card and gives the cards to a CarouselViewPagerAdapter on the ViewPager2. It keeps
 * a "page X of N" label and the back and next arrows in step with the selected page. The arrows
 * move the pager one item, and the page-change callback then refreshes the label and arrows
 * through updateArrowButtonsState. The views may be null, so each access is null-safe, and the
 * arrows do nothing until setup has set their listeners.
 */
package de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.components.carousel

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.BaseViewHolder
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.CellModel
import de.fenrevia.funke_newsapp.util.FunkeUtils

class CarouselTeaserViewHolder(itemView: View?) :
    TeaserViewHolder(itemView), BaseViewHolder<CellModel> {
    private var viewPager: ViewPager2? = null
    internal var pageNumber: TextView? = null
    private var backButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var view: View? = null

    init {
        viewPager = itemView?.findViewById(R.id.viewPager)
        this.view = itemView
        pageNumber = itemView?.findViewById(R.id.pageNumber)
        backButton = itemView?.findViewById(R.id.backButton)
        nextButton = itemView?.findViewById(R.id.nextButton)
    }

    fun setup(
        context: Context,
        card: ArticleCard,
        resortCellConfig: ConfigurationManager.RessortCellConfig?
    ) {
        // Each teaser is added as one card, so this list is as long as card.teasers, whose size
        // the label and arrows use.
        val teasers: MutableList<ArticleCard> = ArrayList()
        val teaserList = card.teasers
        teaserList?.let {
            for (teaser in card.teasers!!) {
                teasers.add(FunkeUtils.getSingleTeaser(teaser!!))
            }
        }

        // initial update after opening
        pageNumber?.text = itemView.context?.getString(
            R.string.page_number,
            1,
            card.teasers!!.size
        )
        // Passing 0 keeps back disabled and enables next whenever there is at least one teaser.
        updateArrowButtonsState(0, card.teasers!!.size)

        // set up viewpager
        val adapter =
            CarouselViewPagerAdapter(context, teasers, card.variant, resortCellConfig)
        viewPager?.adapter = adapter
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // update pager manually
            override fun onPageSelected(position: Int) {
                // The pager's positions start at 0, but the label and arrows use 1-based pages.
                // For example, position 2 of 3 teasers shows page 3 and disables next.
                val page = position + 1
                pageNumber?.text = itemView.context?.getString(
                    R.string.page_number,
                    page,
                    card.teasers!!.size
                )
                updateArrowButtonsState(page, card.teasers!!.size)
                super.onPageSelected(position)
            }
        })

        // add slide navigation
        backButton?.setOnClickListener {
            viewPager?.let {
                if (it.currentItem > 0) {
                    it.currentItem = it.currentItem - 1
                }
            }
        }
        nextButton?.setOnClickListener {
            viewPager?.let {
                if (it.currentItem < card.teasers!!.size) {
                    it.currentItem = it.currentItem + 1
                }
            }
        }
    }

    /**
     * With 4 items, page 1 disables back and enables next, and page 4 does the reverse. A disabled
     * arrow is drawn at half alpha.
     */
    internal fun updateArrowButtonsState(currentPage: Int, pageItems:Int) {
        backButton?.isEnabled = currentPage > 1
        nextButton?.isEnabled = currentPage <= pageItems - 1

        // set button alpha
        backButton?.alpha = if (backButton?.isEnabled == true) 1f else 0.5f // Volle Deckkraft oder halbtransparent
        nextButton?.alpha = if (nextButton?.isEnabled == true) 1f else 0.5f

    }

    override fun bindViewHolder(
        model: CellModel, position: Int,
        resortCellConfig: ConfigurationManager.RessortCellConfig?
    ) {
    }

    override fun getImageId(): Int {
        return 0
    }
}
