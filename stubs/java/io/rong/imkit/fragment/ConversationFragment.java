// Stand-in for the RongCloud IM SDK's ConversationFragment (io.rong.imkit.fragment): shows the
// conversation's target and the messages typed into it, kept in memory for the life of the process
// (no IM server). Views are built in code. The location button asks the app's RongIM.LocationProvider
// for a place and adds it as a message.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends Fragment {

    /** Messages per conversation, keyed "<type>/<targetId>" as in the conversation URI. */
    static final Map<String, List<String>> MESSAGES = new LinkedHashMap<String, List<String>>();

    private Uri mUri;
    private TextView mTarget;
    private LinearLayout mMessages;

    public void setUri(Uri uri) {
        mUri = uri;
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        mTarget = new TextView(getContext());
        root.addView(mTarget);

        ScrollView scroll = new ScrollView(getContext());
        mMessages = new LinearLayout(getContext());
        mMessages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mMessages);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(getContext());
        final EditText text = new EditText(getContext());
        bar.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button location = new Button(getContext());
        location.setText("位置");
        bar.addView(location);
        Button send = new Button(getContext());
        send.setText("发送");
        bar.addView(send);
        root.addView(bar);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUri != null && text.getText().length() > 0) {
                    add(text.getText().toString());
                    text.setText("");
                }
            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUri != null && RongIM.getLocationProvider() != null) {
                    // The callback only adds the place name as a line of text, whereas the
                    // RongCloud SDK sends the LocationMessage itself into the conversation as a
                    // location message.
                    RongIM.getLocationProvider().onStartLocation(getContext(), new RongIM.LocationProvider.LocationCallback() {
                        @Override
                        public void onSuccess(LocationMessage message) {
                            add("[位置] " + message.getPoi());
                        }
                    });
                }
            }
        });

        show();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTarget = null;
        mMessages = null;
    }

    private String key() {
        return mUri.getLastPathSegment() + "/" + mUri.getQueryParameter("targetId");
    }

    /**
     * Each message is only appended to the static map and redrawn, whereas the RongCloud SDK sends
     * it through its IM server and stores it, so here nothing reaches another user or device.
     */
    private void add(String message) {
        String key = key();
        if (!MESSAGES.containsKey(key)) {
            MESSAGES.put(key, new ArrayList<String>());
        }
        MESSAGES.get(key).add(message);
        show();
    }

    private void show() {
        if (mTarget == null || mUri == null) {
            return;
        }
        String targetId = mUri.getQueryParameter("targetId");
        mTarget.setText(targetId != null ? targetId : mUri.getLastPathSegment());
        mMessages.removeAllViews();
        List<String> messages = MESSAGES.get(key());
        if (messages != null) {
            for (String message : messages) {
                TextView view = new TextView(getContext());
                view.setText(message);
                mMessages.addView(view);
            }
        }
    }
}
