/*
 * Shows the profile option rows, all inflated from one layout. Each bind sets the title, an icon
 * at the end side chosen by the link's icon key, a primary-color tint and the divider state. It
 * also sets a tag that packs target, url and title with the "--==--" separator the presenter's
 * onClick splits. One shared click listener, the profile fragment, serves every row.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleUserAccount;
import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileListItem;

import java.util.List;

public class MyProfileLoggedInRecyclerAdapter
        extends RecyclerView.Adapter<MyProfileLoggedInRecyclerAdapter.MyProfileLoggedInViewHolder> {

    /**
     * These strings serve both as click targets checked by the presenter and as icon keys checked
     * in onBindViewHolder.
     */
    public static final String TARGET_PHONE = "phone";
    public static final String TARGET_MAIL = "mail";
    public static final String TARGET_LOGOUT = "logout";
    private final Resources resources;
    private final View.OnClickListener onClickListener;
    private List<MyProfileListItem> data;
    private FirebaseStyleUserAccount userAccountStyles;

    public MyProfileLoggedInRecyclerAdapter(
            View.OnClickListener onClickListener, Resources resources) {
        this.onClickListener = onClickListener;
        this.resources = resources;
    }

    @NonNull
    @Override
    public MyProfileLoggedInViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_logged_in_option, parent, false);
        return new MyProfileLoggedInViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            @NonNull MyProfileLoggedInViewHolder holder,
            int position) {
        MyProfileListItem currentMyProfileListItem = data.get(position);
        holder.title.setText(currentMyProfileListItem.accountLink.title);
        // The field order here must match the order the presenter reads after splitting: target
        // first, url second, title third.
        holder.itemView.setTag(
                currentMyProfileListItem.accountLink.target
                        + "--==--"
                        + currentMyProfileListItem.accountLink.url
                        + "--==--"
                        + currentMyProfileListItem.accountLink.title);
        holder.itemView.setOnClickListener(onClickListener);
        Drawable drawable = null;
        if (currentMyProfileListItem.accountLink.icon != null) {
            // Known keys get their own icon at the end side. An unknown non-null key sets no icon,
            // and a missing key falls back to the chevron.
            switch (currentMyProfileListItem.accountLink.icon) {
                case MyProfileLoggedInRecyclerAdapter.TARGET_MAIL:
                    drawable = resources.getDrawable(R.drawable.ic_email);
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    break;
                case MyProfileLoggedInRecyclerAdapter.TARGET_PHONE:
                    drawable = resources.getDrawable(R.drawable.ic_local_phone);
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    break;
                case MyProfileLoggedInRecyclerAdapter.TARGET_LOGOUT:
                    drawable = resources.getDrawable(R.drawable.ic_power_settings);
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    break;
            }
        } else {
            drawable = resources.getDrawable(R.drawable.ic_chevron);
            holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        // Every icon that was set, the chevron included, is tinted with the primary color.
        if (drawable != null)
            drawable.setTint(resources.getColor(R.color.colorPrimary));
        // Both branches set visibility because holders are recycled and would otherwise keep the
        // previous row's divider state.
        if(currentMyProfileListItem.shouldShowDivider) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // data stays null until setData, so setData has to run before the list first asks for a
        // count; the fragment's draw does this right after attaching the adapter.
        return data.size();
    }

    /**
     * Replaces the whole list reference and rebinds every row through notifyDataSetChanged, with
     * no item-level change events.
     */
    public void setData(List<MyProfileListItem> items, FirebaseStyleUserAccount styles) {
        this.data = items;
        this.userAccountStyles = styles;
        notifyDataSetChanged();
    }

    /**
     * Looks up the title and divider views once per holder, so binding does not search the layout
     * each time.
     */
    static class MyProfileLoggedInViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final View divider;

        MyProfileLoggedInViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.my_profile_logged_in_title);
            divider = itemView.findViewById(R.id.my_profile_logged_in_group_divider);
        }
    }
}
