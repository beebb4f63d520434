/*
 * Fills a detail card for one restaurant, picked by position from a list, and wires three actions.
 * Locate opens MapLocationActivity with the message id and position, navigate opens
 * MapNavigationActivity with the name and coordinates, and tel dials the number once the
 * CALL_PHONE permission is granted. All data is read in onCreateView, which first recovers the
 * list from MsgData when the fields are empty.
 */
package com.pelledor.taidiassistant.View.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelledor.taidiassistant.Activity.MapLocationActivity;
import com.pelledor.taidiassistant.Activity.MapNavigationActivity;
import com.pelledor.taidiassistant.Data.MsgData;
import com.pelledor.taidiassistant.Event.ShowToastEvent;
import com.pelledor.taidiassistant.Model.Restaurant;
import com.pelledor.taidiassistant.R;
import com.pelledor.taidiassistant.Util.ApplicationUtil;
import com.pelledor.taidiassistant.Util.PermissionUtil;
import com.pelledor.taidiassistant.Util.StrUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lint's check on fragment constructors is suppressed. The data arrives through the constructor,
 * which also puts the message id and position in the arguments; a fragment that the system
 * recreates through the empty constructor reads them back and finds the list in MsgData.
 */
@SuppressLint("ValidFragment")
public class RestaurantFragment extends BaseFragment {
    /**
     * The id of the message that owns the restaurant list; it is used both to reload the list and
     * to tell the map screen which list to use.
     */
    private long mMsgId;
    private List<Restaurant> mRestaurants;
    private int mPosition;

    public RestaurantFragment() {
    }

    public RestaurantFragment(long msgId, List<Restaurant> restaurants, int position) {
        mMsgId = msgId;
        mRestaurants = restaurants;
        mPosition = position;
        Bundle _bundle = new Bundle();
        _bundle.putLong("msg_id", msgId);
        _bundle.putInt("item_position", position);
        setArguments(_bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The list is only missing after the system recreated the fragment; MsgData must then
        // still hold the message under that id.
        if (mRestaurants == null) {
            mMsgId = getArguments().getLong("msg_id");
            mPosition = getArguments().getInt("item_position");
            mRestaurants = MsgData.getMsg(mMsgId).getRestaurantList();
        }
        final View view = inflater.inflate(R.layout.fragment_restaurant, container, false);
        ImageView header_image = view.findViewById(R.id.header_image);
        TextView title = view.findViewById(R.id.title);
        final TextView distance = view.findViewById(R.id.distance);
        TextView address = view.findViewById(R.id.address);
        TextView tel_text = view.findViewById(R.id.tel_text);
        TextView locate = view.findViewById(R.id.locate);
        TextView navigate = view.findViewById(R.id.navigate);
        TextView tel = view.findViewById(R.id.tel);
        // mPosition must be a valid index into the list, or get throws.
        final Restaurant _restaurant = mRestaurants.get(mPosition);
        title.setText(_restaurant.getName());
        // The photo is only requested when a URL is present; a failed load shows the default
        // image.
        if(!StrUtil.isEmptyString(_restaurant.getPhoto())) {
            Picasso.with(view.getContext()).load(_restaurant.getPhoto()).fit().centerCrop().
                    placeholder(R.drawable.ic_default_large).error(R.drawable.ic_default_large).into(header_image);
        }
        // A distance of 350 and a direction of "东" produce "350米 东".
        distance.setText(_restaurant.getDistance() + "米 " + _restaurant.getDirection());
        address.setText(_restaurant.getAddress());
        tel_text.setText(_restaurant.getTel().equals("") ? "暂无" : _restaurant.getTel());
        locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the id and position are passed, the same pair this fragment uses to find
                // its entry in MsgData.
                MapLocationActivity.launch(getActivity(), mMsgId, mPosition);
            }
        });
        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MapNavigationActivity.launch(getActivity(), _restaurant.getName(),
                        _restaurant.getLatitude(), _restaurant.getLongitude());
            }
        });
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A restaurant without a number, shown as "暂无", is not dialed.
                if (_restaurant.getTel().equals("")) {
                    // The tap ends here without asking for the permission.
                    Toast.makeText(getContext(), "很抱歉，无法拨打该号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                PermissionUtil.requestPermission(Manifest.permission.CALL_PHONE, new PermissionUtil.OnResult() {
                    @Override
                    public void onSuccess() {
                        Intent _intent = new Intent(Intent.ACTION_CALL);
                        // ACTION_CALL places the call at once, which is why the CALL_PHONE
                        // permission is requested first.
                        _intent.setData(Uri.parse("tel:" + _restaurant.getTel()));
                        // When ApplicationUtil.startActivity returns false, the toast goes out
                        // through EventBus.
                        if(!ApplicationUtil.startActivity(_intent))
                            EventBus.getDefault().post(ShowToastEvent.getInstance("您没有安装打电话的应用"));
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Any refusal gives the same message; the error code is not used.
                        Toast.makeText(getContext(), "缺少拨打电话的权限，请允许权限", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        return view;
    }
}
