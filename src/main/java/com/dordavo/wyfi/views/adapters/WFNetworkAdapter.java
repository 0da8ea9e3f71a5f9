/*
 * Turns a list of Wi-Fi entries into swipeable rows grouped under sticky headers, and turns taps
 * on those rows into share, download, connect, delete or detail actions. Before a row is built or
 * filled, entries with type 100 or 102 are matched by device name against two static caches that
 * are filled by asynchronous server lookups. A hit attaches the first matched network record,
 * promotes type 102 to 101, and writes the entry back into the list. A miss starts a request and
 * reports no match; when the response arrives, the caches are filled and notifyDataSetChanged
 * re-renders the list so the next pass sees the match. setData supplies the list and a count of
 * leading shared entries that drives the headers, and the caches are shared by every adapter
 * instance until clearCacheData empties them.
 */
package com.dordavo.wyfi.views.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.squareup.picasso.Picasso;
import com.dordavo.sdk.WFNetworkManager;
import com.dordavo.wyfi.R;
import com.dordavo.wyfi.activities.home.WFMainActivity;
import com.dordavo.wyfi.activities.home.WFMoreActivity;
import com.dordavo.wyfi.activities.secure.WFCreateNetworkActivity;
import com.dordavo.wyfi.helper.WFDialog;
import com.dordavo.wyfi.manager.WFBaseUserManager;
import com.dordavo.wyfi.manager.WFGPSTracker;
import com.dordavo.wyfi.manager.cache.WFCacheManager;
import com.dordavo.wyfi.models.NetworkObject;
import com.dordavo.wyfi.models.WFUser;
import com.dordavo.wyfi.models.WFWifiObject;
import com.dordavo.wyfi.network.api.NetworkApi;
import com.dordavo.wyfi.network.response.NetworkApiResponse;
import com.dordavo.wyfi.network.response.NetworkJsonApiResponse;
import com.dordavo.wyfi.utils.WFNetworkUtils;
import com.dordavo.wyfi.views.widgets.textview.WFTextView;

import java.util.ArrayList;
import java.util.Hashtable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WFNetworkAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter {
    private static final String TAG = "WFNetworkAdapter";
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list object itself rather than a copy, so the in-place type and network
     * changes made by getManagedItem are also visible to the caller.
     */
    private ArrayList<WFWifiObject> mData;
    /**
     * Count of leading positions that belong under the shared-network header; getHeaderId and
     * getHeaderView compare positions against it.
     */
    private int mNumSharedNetworks;
    private Context mContext;

    public WFNetworkAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        // Click handlers cast this context to WFMainActivity, so the share and delete actions need
        // the adapter to be built with that activity.
        mContext = mInflater.getContext();
        mData = new ArrayList<>();
    }

    public void setData(ArrayList<WFWifiObject> data, int numSharedNetworks) {
        // A null list is ignored, which keeps the previous list and shared count and skips the
        // refresh.
        if (data != null) {
            mData = data;
            mNumSharedNetworks = numSharedNetworks;
            notifyDataSetChanged();
        }
    }

    /**
     * The caches are static, so clearing them affects every adapter instance, and the next bind of
     * each row starts a fresh server lookup.
     */
    public void clearCacheData() {
        sharedCache.clear();
        tagTypeCache.clear();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One type per row layout: 0 for the current network, 1 for a shared or matched network,
        // and 2 for an unmatched scan result.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 100 maps to 0, 101 maps to 1, and 102 maps to 1 only when the cache holds a match;
        // any other code maps to 0. Calling matchWYFINetwork here can itself start a server lookup
        // on a cache miss.
        WFWifiObject obj = (WFWifiObject) getItem(position);
        switch (obj.type) {
            case 100:
                return 0;
            case 101:
                return 1;
            case 102:
                // filter wifi match with wyfi network
                ArrayList<NetworkObject> networks = matchWYFINetwork(obj.deviceName, obj.bssidList);
                // Both a cache miss (null) and a cached empty result fall back to the unmatched
                // view type.
                if (networks == null || networks.size() <= 0)
                    return 2;
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.layout_swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = null;
        WFWifiObject obj = getManagedItem(position);
        if (obj.type == 100) { // current
            view = mInflater.inflate(R.layout.item_network_active, parent, false);
        } else if (obj.type == 101) { // shared access
            view = mInflater.inflate(R.layout.item_network_shared, parent, false);
        } else { // none
            view = mInflater.inflate(R.layout.item_network_none, parent, false);
        }

        // The holder is stored in the view's tag so that fillValues can reuse the looked-up child
        // views on every bind.
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void fillValues(int position, View convertView) {
        final WFWifiObject object = getManagedItem(position);
        SwipeLayout itemSwipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));
        // Swipe is enabled only when a network is attached and either has an inviter or belongs to
        // the user; for example, a matched network without an inviter that isMine rejects stays
        // unswipeable.
        if (object.network == null || (object.network.inviter == null && !object.network.isMine(mContext)))
            itemSwipeLayout.setSwipeEnabled(false);
        else
            itemSwipeLayout.setSwipeEnabled(true);

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // Binds the row text, images and delete handlers first; the click listeners below then
        // read the same entry object.
        holder.setViewData(position, object);


        // Type 100 with a non-empty networkId asks the activity to share it, and otherwise opens
        // the creation screen; 101 with a network shows the download prompt; 102 shows the connect
        // prompt. Because of the promotion in getManagedItem, only unmatched scan results reach
        // the connect branch.
        View.OnClickListener onClickShare = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (object.type == 100) {
                    if (object.network != null && object.network.networkId != null && object.network.networkId.length() > 0) {
                        ((WFMainActivity) mContext).shareNetwork(object.network);
                    } else {
                        // show create/share wifi access point
                        Intent i = new Intent(mContext, WFCreateNetworkActivity.class);
                        mContext.startActivity(i);
                    }
                } else if (object.type == 101 && object.network != null) {
                    showDownloadAlert(object);
                } else if (object.type == 102) {
                    showConnectAlert(object);
                }
            }
        };

        // If this row's layout has no share button, setting the listener throws and the exception
        // is ignored, so the share label below still gets its listener.
        try {
            holder.buttonShare.setOnClickListener(onClickShare);
        } catch (Exception ex) {

        }
        holder.txtvShare.setOnClickListener(onClickShare);

        holder.buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (object.network != null) {
                    // Passes the whole entry, not just its network, under the "network" extra.
                    Intent i = new Intent(mContext, WFMoreActivity.class);
                    i.putExtra("network", object);
                    mContext.startActivity(i);
                } else {
                    WFDialog.showAlert(mContext, mContext.getString(R.string.activity_main_alert_no_network_details));
                }
            }
        });

        // Only matched shared rows get a directions handler.
        if (object.type == 101 && object.network != null) {
            View.OnClickListener onClickDirection = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a destination query from the network's coordinates; for example, lat
                    // 40.5 and lng -73.2 give "daddr=40.5,-73.2", which opens in a map viewer
                    // through a VIEW intent.
                    String query = "daddr=" + String.valueOf(object.network.lat) + "," + String.valueOf(object.network.lng);
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?" + query));
                    mContext.startActivity(intent);
                }
            };
            holder.txtvDirection.setOnClickListener(onClickDirection);
        }
    }

    /**
     * Re-checks the cache on every call, so a lookup that finishes after the first render upgrades
     * the entry on the next render.
     */
    private WFWifiObject getManagedItem(int position) {

        WFWifiObject object = (WFWifiObject) getItem(position);
        // filter wifi match with wyfi network
        if (object.type == 102 || object.type == 100) {
            ArrayList<NetworkObject> networks = matchWYFINetwork(object.deviceName, object.bssidList);
            if (networks != null && networks.size() > 0) {
                if (object.type == 102) {
                    object.type = 101;
                }
                // Only the first matched network is kept; the tag type comes from its own cache
                // and is -1 when none was stored.
                object.network = networks.get(0);
                object.tagType = matchWYFITagType(object.deviceName);
                Log.v("WFNetworkAdapter", "matchWYFITagType getView " + object.deviceName + " - " + object.tagType);
                // Stores the same mutated object back, so later getItem calls and header decisions
                // see the promoted type.
                mData.set(position, object);
            }
        }
        return object;
    }

    /**
     * Builds a bottom sheet whose title is the server display name for type 101 and the device
     * name otherwise; the remove option is hidden for entries whose type is neither 100 nor 101.
     * Each option closes the sheet when tapped.
     */
    private void showMoreActionSheet(WFWifiObject obj) {
        View view = mInflater.inflate(R.layout.view_popup_more, null);
        final LinearLayout btnShare = view.findViewById(R.id.actionSheetShare);
        final LinearLayout btnDownload = view.findViewById(R.id.actionSheetDownload);
        final LinearLayout btnTime = view.findViewById(R.id.actionSheetTime);
        final LinearLayout btnDetails = view.findViewById(R.id.actionSheetDetails);
        final LinearLayout btnRemove = view.findViewById(R.id.actionSheetRemove);

        WFTextView textTitle = view.findViewById(R.id.textViewTitle);
        WFTextView textDesc = view.findViewById(R.id.textViewDesc);
        if (obj.type == 101) { // server net
            textTitle.setText(obj.network.displayName);
            textDesc.setText("");
        } else {
            textTitle.setText(obj.deviceName);
            if (obj.type == 100) {
                textDesc.setText("Your Network - Installed - Expires Never");
            } else {
                textDesc.setText("");
                btnRemove.setVisibility(View.GONE);
                view.requestLayout();
            }
        }

        // Full width, wrapped height and bottom gravity make the dialog sit at the bottom of the
        // screen like an action sheet.
        final Dialog sheetDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        sheetDialog.setContentView(view);
        sheetDialog.setCancelable(true);
        sheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        sheetDialog.show();

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
            }
        });

        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
            }
        });

        btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
            }
        });
    }

    @Override
    public long getHeaderId(int i) {
        if (i < mNumSharedNetworks) {
            return 0;
        } else {
            if (i == mNumSharedNetworks && getItemViewType(i) == 0) {
                return 1;
            }
            return 2;
        }
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_network_header, viewGroup, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        if (i < mNumSharedNetworks) {
            holder.textHeader.setText(R.string.header_shared_network);
        } else {
            if (i == mNumSharedNetworks && getItemViewType(i) == 0) {
                holder.textHeader.setText(R.string.header_current_network);
            } else {
                holder.textHeader.setText(R.string.header_choose_network);
            }
        }
        return convertView;
    }

    private class HeaderViewHolder {
        WFTextView textHeader;

        HeaderViewHolder(View convertView) {
            textHeader = convertView.findViewById(R.id.tvNetworkHeader);
        }
    }

    public interface WFNetworkListListener {
        void onConnectButtonClicked(int position);

        void onDeleteButtonClicked(int position);
    }

    private class ViewHolder {
        /**
         * Updated on every bind, so listeners set once in the constructor act on the row the
         * recycled view currently shows.
         */
        int mPosition;

        ImageView imageWifi;
        WFTextView txtvInviterName;
        WFTextView textName;
        WFTextView textStatusPrivate;
        ImageView buttonShare;
        ImageView buttonMore;
        WFTextView textSpeed;
        WFTextView textSecure;
        WFTextView textStatusRange;
        WFTextView txtvShare;
        WFTextView txtvDirection;
        SwipeLayout layoutSwipe;
        ImageView buttonDirection;
        WFTextView tvDelete;
        WFTextView tvConnect;

        ViewHolder(View convertView) {
            imageWifi = ButterKnife.findById(convertView, R.id.imageWifi);
            txtvInviterName = ButterKnife.findById(convertView, R.id.txtvInviterName);
            textName = ButterKnife.findById(convertView, R.id.textName);
            try {
                textStatusPrivate = ButterKnife.findById(convertView, R.id.textStatusPrivate);
            } catch (Exception ex) {
            }
            buttonShare = ButterKnife.findById(convertView, R.id.buttonShare);
            buttonMore = ButterKnife.findById(convertView, R.id.buttonMore);
            textSpeed = ButterKnife.findById(convertView, R.id.textStatusSpeed);
            textSecure = ButterKnife.findById(convertView, R.id.textStatusSecure);
            textStatusRange = ButterKnife.findById(convertView, R.id.textStatusRange);
            txtvShare = ButterKnife.findById(convertView, R.id.txtvShare);
            txtvDirection  = ButterKnife.findById(convertView, R.id.txtvDirection);
            layoutSwipe = ButterKnife.findById(convertView, R.id.layout_swipe);

            // Only some row layouts have the delete and connect actions; when they are absent the
            // exception is ignored, and later uses of these fields are wrapped in try blocks for
            // the same reason.
            try {
                tvDelete = ButterKnife.findById(convertView, R.id.tv_delete);
                tvConnect = ButterKnife.findById(convertView, R.id.tv_connect);

                tvConnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the swipe before prompting, then looks up the entry by the
                        // current mPosition rather than one captured when the view was first
                        // built.
                        layoutSwipe.close(true);
                        WFWifiObject object = (WFWifiObject) getItem(mPosition);
                        showDownloadAlert(object);
                    }
                });
            } catch (Exception ex) {
            }
        }

        void setViewData(int position, final WFWifiObject object) {
            mPosition = position;

            // Recycled views keep their old text, so the inviter name is cleared before each
            // branch decides whether to set it.
            txtvInviterName.setText("");
            // Nor does every branch load an image: a load still pending for the previous row goes.
            Picasso.with(mContext).cancelRequest(imageWifi);

            if (object.type == 101) { // server net
                // Shared rows read their name from the server record, so they rely on a network
                // being attached.
                textName.setText(object.network.displayName);

                Integer type =  -1;
                String code = object.network == null || object.network.orgName ==null ?
                                "" : String.format("%s", object.network.orgName).toLowerCase();

                // inviter info
                if (object.network != null && object.network.inviter != null) {
                    imageWifi.setImageResource(R.mipmap.buddy2);
                    String inviterProfileImgUrl = object.network.inviter.getProfileImageUrl();
                    if (inviterProfileImgUrl != null) {
                        Picasso.with(mContext).load(inviterProfileImgUrl).into(imageWifi);
                    }
                    String shortLastName = getShortLastName(object.network.inviter.lastName);
                    String fullInviterName = object.network.inviter.firstName;
                    if (shortLastName.length() != 0) {
                        fullInviterName += (" " + shortLastName);
                    }
                    txtvInviterName.setText(fullInviterName);

                    try {
                        // For invited networks, delete calls deleteSharedNetwork right away with
                        // no confirmation step, and the connect action is shown.
                        tvDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                layoutSwipe.close(true);
                                WFWifiObject object = (WFWifiObject) getItem(mPosition);
                                ((WFMainActivity) mContext).deleteSharedNetwork(object.network.networkId);
                            }
                        });

                        tvConnect.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {

                    }
                } else {
                    // Without an inviter, the row shows the network author's photo and name
                    // instead.
                    imageWifi.setImageResource(R.mipmap.buddy2);
                    if (object.network.authorProfile != null && object.network.authorProfile.length() > 0) {
                        Picasso.with(mContext).load(object.network.authorProfile).into(imageWifi);
                    }

                    // Splits on single spaces and uses only the first two words; for example, "X Y
                    // Z" becomes "X Y." and a one-word name stays as it is.
                    String[] nameParts = object.network.authorFullName.split(" ");
                    String shortLastName = getShortLastName(nameParts.length > 1 ? nameParts[1] : null);
                    String fullName = nameParts[0];
                    if (shortLastName.length() != 0) {
                        fullName += (" " + shortLastName);
                    }
                    txtvInviterName.setText(fullName);

                    try {
                        // For nearby networks, delete first asks for confirmation, then calls
                        // deleteNearbyNetwork; the connect action is hidden.
                        tvDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                layoutSwipe.close(true);
                                SweetAlertDialog alertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText(mContext.getString(R.string.app_name))
                                        .setContentText(mContext.getString(R.string.activity_main_alert_delete_network_confirm))
                                        .setCancelText(mContext.getString(R.string.common_cancel))
                                        .setConfirmText(mContext.getString(R.string.common_confirm))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                // Re-reads the entry when the confirm button is
                                                // pressed, so it acts on the row this holder shows
                                                // at that moment.
                                                WFWifiObject object = (WFWifiObject) getItem(mPosition);
                                                ((WFMainActivity) mContext).deleteNearbyNetwork(object.network.networkId);
                                            }
                                        })
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }
                        });
                        tvConnect.setVisibility(View.GONE);
                    } catch (Exception ex) {

                    }
                }

                // wifi distance
                if (WFGPSTracker.getInstance().canGetLocation()) {
                    Location locA = new Location("");
                    locA.setLatitude(WFGPSTracker.getInstance().getLatitude());
                    locA.setLongitude(WFGPSTracker.getInstance().getLongitude());

                    Location locB = new Location("");
                    locB.setLatitude(object.network.lat);
                    locB.setLongitude(object.network.lng);

                    float distance_to = locA.distanceTo(locB);

                    if (distance_to < 20) {
                        textStatusRange.setText("In Range");
                    } else if (distance_to < 500) {
                        // Recomputes the same distance as distance_to between the same two points.
                        float dis_in_m = locA.distanceTo(locB);
                        textStatusRange.setText(String.format("%.2f m", dis_in_m));
                    } else {
                        float dis_in_m = locA.distanceTo(locB);
                        double dis_in_mi = dis_in_m * 0.000621371;
                        textStatusRange.setText(String.format("%.2f mi", dis_in_mi));
                    }
                } else { // location unavailable
                    // Without a location fix, every shared row is labeled in range.
                    textStatusRange.setText("In Range");
                }
            } else { // mobile net

                // Rows that are not server networks show the scanned device name.
                textName.setText(object.deviceName);

                if (object.type == 100) {
                    // The label defaults to private and switches to public only when the attached
                    // network's shareType equals "public".
                    textStatusPrivate.setText(mContext.getString(R.string.activity_create_network_share_type_private));

                    // The current network matched a server record, so the row shows its author and
                    // allows unsharing after a confirmation.
                    if (object.network != null) {
                        imageWifi.setImageResource(R.mipmap.buddy2);
                        if (object.network.authorProfile != null && object.network.authorProfile.length() > 0) {
                            Picasso.with(mContext).load(object.network.authorProfile).into(imageWifi);
                        }

                        // user name
                        String[] nameParts = object.network.authorFullName.split(" ");
                        String shortLastName = getShortLastName(nameParts.length > 1 ? nameParts[1] : null);
                        String fullName = nameParts[0];
                        if (shortLastName.length() != 0) {
                            fullName += (" " + shortLastName);
                        }
                        txtvInviterName.setText(fullName);

                        // share type
                        if (object.network.shareType.equals("public")) {
                            textStatusPrivate.setText(mContext.getString(R.string.activity_create_network_share_type_public));
                        }

                        try {
                            tvDelete.setVisibility(View.VISIBLE);
                            tvDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    layoutSwipe.close(true);

                                    SweetAlertDialog alertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
                                            .setTitleText(mContext.getString(R.string.app_name))
                                            .setContentText(mContext.getString(R.string.activity_main_alert_unshare_network_confirm))
                                            .setCancelText(mContext.getString(R.string.common_cancel))
                                            .setConfirmText(mContext.getString(R.string.common_confirm))
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                    WFWifiObject object = (WFWifiObject) getItem(mPosition);
                                                    ((WFMainActivity) mContext).deleteNearbyNetwork(object.network.networkId);
                                                }
                                            })
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                }
                                            });
                                    alertDialog.show();
                                }
                            });
                        } catch (Exception ex) {

                        }
                    } else {
                        imageWifi.setImageResource(R.mipmap.buddy2);
                        WFUser user = WFBaseUserManager.getInstance(mContext).getLoggedUser();
                        String profileImg = user.getProfileImageUrl();
                        if (profileImg != null) {
                            Picasso.with(mContext).load(profileImg).into(imageWifi);
                        }
                        String shortLastName = getShortLastName(user.lastName);
                        String fullName = user.firstName;
                        if (shortLastName.length() != 0) {
                            fullName += (" " + shortLastName);
                        }
                        txtvInviterName.setText(fullName);

                        try {
                            tvDelete.setVisibility(View.GONE);
                        } catch (Exception ex) {

                        }
                    }
                } else if (object.type == 102) {

                    // wifi speed
                    if (object.level >= 4) {
                        textSpeed.setText("Fast");
                        imageWifi.setImageResource(R.mipmap.icon_wifi_blue);
                    } else if (object.level == 3) {
                        textSpeed.setText("Good");
                        imageWifi.setImageResource(R.mipmap.icon_wifi_level_3);
                    } else if (object.level == 2) {
                        textSpeed.setText("Fair");
                        imageWifi.setImageResource(R.mipmap.icon_wifi_level_2);
                    } else if (object.level <= 1) {
                        textSpeed.setText("Bad");
                        imageWifi.setImageResource(R.mipmap.icon_wifi_level_1);
                    }

                    // wifi security
                    if (object.securityType == 0) {
                        textSecure.setText("Insecure");
                    } else {
                        textSecure.setText("Secure");
                    }
                }
            }
        }

        /**
         * Reduces a last name to its initial plus a period, for example "abc" to "a."; null or
         * empty gives "" so the callers skip the extra space.
         */
        private String getShortLastName(String lastName) {
            if (lastName == null || lastName.length() == 0) {
                return "";
            }
            return lastName.substring(0, 1) + ".";
        }
    }

    /**
     * Keyed by device name. An empty list records that a lookup answered with no match and stops
     * repeat requests; an absent key means no answer has been stored yet, which is also the state
     * after a failed or unsuccessful request, so that device is looked up again on its next bind.
     * Hashtable makes individual reads and writes synchronized.
     */
    private static Hashtable<String, ArrayList<NetworkObject>> sharedCache = new Hashtable<String, ArrayList<NetworkObject>>();
    /**
     * Filled only when a lookup finds a match, so matchWYFITagType returns -1 for both misses and
     * non-matches.
     */
    private static Hashtable<String, Integer> tagTypeCache = new Hashtable<>();

    // Returns cached matches for the device; on a cache miss starts a lookup and returns null
    private ArrayList<NetworkObject> matchWYFINetwork(final String device, final ArrayList<String> bssids) {
        // A null device name gives no match and starts no request.
        if (device == null) {
            return null;
        }
        ArrayList<NetworkObject> networks = sharedCache.get(device);
        if (networks == null) {
            try {
                // With more than one BSSID the list endpoint is used; otherwise the first BSSID is
                // sent alone. An empty list makes get(0) throw, and a null list throws as well;
                // both are caught and return null without caching anything, so every bind retries.
                if (bssids.size() > 1) {
                    NetworkApi.getInstance(null).getNetworkInfoByDeviceList(bssids, new Callback<NetworkApiResponse>() {
                        @Override
                        public void onResponse(Call<NetworkApiResponse> call, Response<NetworkApiResponse> response) {
                            if (response.isSuccessful()) {
                                NetworkApiResponse res = response.body();
                                if (res.success) {
                                    // A non-empty result is cached and triggers a refresh; an
                                    // empty result is stored as an empty list without a refresh,
                                    // since no row would change.
                                    if (res.results.size() > 0) {
                                        sharedCache.put(device, res.results);
                                        tagTypeCache.put(device, res.tagType);
                                        // Re-renders the list so that getItemViewType,
                                        // getManagedItem and getHeaderId see the new match.
                                        notifyDataSetChanged();
                                    } else {
                                        sharedCache.put(device, new ArrayList<NetworkObject>());
                                    }
                                } else {
                                    sharedCache.put(device, new ArrayList<NetworkObject>());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<NetworkApiResponse> call, Throwable t) {

                        }
                    });
                } else {
                    NetworkApi.getInstance(null).getNetworkInfoByDevice(bssids.get(0), new Callback<NetworkJsonApiResponse>() {
                        @Override
                        public void onResponse(Call<NetworkJsonApiResponse> call, Response<NetworkJsonApiResponse> response) {
                            if (response.isSuccessful()) {
                                NetworkJsonApiResponse res = response.body();
                                if (res.success) {
                                    // Wraps the single network in a one-element list so both
                                    // endpoints fill the cache in the same shape.
                                    ArrayList<NetworkObject> listNet = new ArrayList<NetworkObject>();
                                    listNet.add(res.network);
                                    sharedCache.put(device, listNet);
                                    tagTypeCache.put(device,res.network.tagType);
                                    notifyDataSetChanged();
                                } else {
                                    sharedCache.put(device, new ArrayList<NetworkObject>());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<NetworkJsonApiResponse> call, Throwable t) {

                        }
                    });
                }
            } catch (Exception ex) {
            }
        } else if (networks.size() > 0) {
            // Returns only a non-empty cached list; a cached empty list and a just-started lookup
            // both fall through to null.
            return networks;
        }
        return null;
    }

    /**
     * Gives -1 for a null device or an uncached tag type, so callers always get a non-null value.
     */
    private Integer matchWYFITagType(final String device) {
        if (device == null) {
            return -1;
        }
        Integer type = tagTypeCache.get(device);
        if (type == null) {
            return -1;
        }
        return type;
    }

    private void showDownloadAlert(WFWifiObject object) {
        // Checks for a stored password under the device name; if there is one, the network is
        // installed at once with no prompt.
        String password = WFCacheManager.getInstance(null).getData(object.deviceName);

        if (password == null || password.length() <= 0) {
            // The network id is read before the dialog opens, so the positive button uses the id
            // from the moment of the tap, even if the row is re-bound in the meantime.
            final String networkId = object.network.networkId;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle("WYFI");
            alertDialog.setMessage("Download and install network?");
            alertDialog.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    WFNetworkUtils.getInstance(mContext).downloadNetworkInformation(networkId);
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } else {
            // Installs using the entry's own security type and the cached password.
            WFNetworkManager.getInstance(mContext).installConferenceWiFi(object.securityType, object.deviceName, password);
        }
    }

    private void showConnectAlert(final WFWifiObject object) {
        // Without a device name there is nothing to install or to key the cache on, so the tap
        // does nothing.
        if (object.deviceName == null)
            return;

        // Open networks skip the password check: an empty string is stored for the device and
        // installation gets a null password.
        if (object.securityType == 0) {
            WFCacheManager.getInstance(null).insertTemporaryData(object.deviceName, "");
            WFNetworkManager.getInstance(mContext).installConferenceWiFi(object.securityType, object.deviceName, null);
            return;
        }

        // checking saved password
        String password = WFCacheManager.getInstance(null).getData(object.deviceName);
        if (password != null && password.length() > 0) {
            WFCacheManager.getInstance(null).insertTemporaryData(object.deviceName, password);
            WFNetworkManager.getInstance(mContext).installConferenceWiFi(object.securityType, object.deviceName, password);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

            alert.setTitle(object.deviceName);
            final EditText input = new EditText(mContext);
            // Masks the typed characters as a password.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setHint("Enter Password");
            alert.setView(input);

            alert.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The typed text is stored and passed as entered, even when it is empty.
                    String pwd = input.getText().toString();
                    WFCacheManager.getInstance(null).insertTemporaryData(object.deviceName, pwd);
                    WFNetworkManager.getInstance(mContext).installConferenceWiFi(object.securityType, object.deviceName, pwd);
                }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alert.show();
        }
    }
}
