/*
 * Builds the account section of the settings sheet as three rows: in-app purchases, logout and
 * account deletion. One shared setup gives each row its icon, title and click action. Nothing is
 * inflated until initialize runs, so the lateinit views must not be touched before then. Logout
 * and deletion both call onDismiss first, then start the logout flow or open a deletion page in
 * MainActivity.
 */
package de.fenrevia.funke_newsapp.bottomsheet.menu.settings.user

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.R
import de.fenrevia.funke_newsapp.extensions.getActivity
import de.fenrevia.funke_newsapp.presentation.page.main.redesign.MainActivity

class AccountSettingsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var titleTextView: TextView

    private lateinit var inAppPurchasesRow: View
    private var restorePurchasesRow: View? = null
    private lateinit var logoutRow: View
    private lateinit var deleteAccountRow: View

    /**
     * Inflates the layout into this view and wires the rows. Each call inflates and appends
     * another copy, so it runs once per view.
     */
    fun initialize(
        openInAppPurchases: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_account_settings, this, true)

        titleTextView = findViewById(R.id.title_text_view)
        inAppPurchasesRow = findViewById(R.id.in_app_purchases_row)
        logoutRow = findViewById(R.id.logout_row)
        deleteAccountRow = findViewById(R.id.delete_account_row)

        setupRows(openInAppPurchases, onDismiss)
    }

    private fun setupRows(
        openInAppPurchases: () -> Unit,
        onDismiss: () -> Unit,
    ) {

        setupRow(
                inAppPurchasesRow,
                ContextCompat.getDrawable(context, R.drawable.ic_shopping_bag),
                context.getString(R.string.in_app_purchases),
                null
        ) {
            openInAppPurchases()
        }

        setupRow(
                logoutRow,
                ContextCompat.getDrawable(context, R.drawable.ic_logout),
                context.getString(R.string.logout),
                null
        ) {
            // The sheet is dismissed before the app-wide auth controller starts logging out.
            onDismiss()
            App.getApplication().appAuthController.startLogoutProcess()

        }

        // Only this row passes a color, so only its title and icon get the alert tint.
        setupRow(
            deleteAccountRow,
            ContextCompat.getDrawable(context, R.drawable.ic_trash),
            context.getString(R.string.delete_account),
                ContextCompat.getColor(context, R.color.alert)
        ) {
            onDismiss()
            // Fallback page when the remote config has no deletion URL
            val urlString = App.firebaseDataHolder.config.funkeConf.deleteAccountUrl ?:
                    "https://delete-account.example/optiext/optiextension.dll?ID=YOUR_FORM_ID"

            // The page opens only when the view's context resolves to a MainActivity. With any
            // other host, the tap only dismisses the sheet.
            context?.getActivity()?.let {
                if (it is MainActivity) {
                    it.openUrl(urlString)
                }
            }
        }
    }

    /**
     * Looks up the icon and title inside rowView by fixed ids, so every row layout must contain
     * both. A null textColor keeps the layout's own colors. A color tints the text and, through a
     * color filter, the icon. The click lambda receives the clicked row.
     */
    private fun setupRow(rowView: View, icon: Drawable?, title: String, textColor: Int? = null, clickListener: (View) -> Unit) {
        val iconImageView: ImageView = rowView.findViewById(R.id.icon_image_view)
        val rowTitleTextView: TextView = rowView.findViewById(R.id.row_title_text_view)

        iconImageView.setImageDrawable(icon)
        rowTitleTextView.text = title
        textColor?.let {
            rowTitleTextView.setTextColor(it);
            iconImageView.setColorFilter(it);
        }

        rowView.setOnClickListener { clickListener(it) }
    }

}
