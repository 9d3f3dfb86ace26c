// Stand-in for the RongCloud IM SDK's ConversationListFragment (io.rong.imkit.fragment): lists the
// conversations that have messages in memory (see ConversationFragment), each with its last message; a
// click opens the conversation.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Map;

public class ConversationListFragment extends Fragment {

    private Uri mUri;

    /**
     * The URI is stored but never read, so every conversation type in memory is listed; the
     * RongCloud SDK uses the URI's query parameters to choose which conversation types to show.
     */
    public void setUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        for (Map.Entry<String, List<String>> entry : ConversationFragment.MESSAGES.entrySet()) {
            String[] key = entry.getKey().split("/", 2);
            final Conversation.ConversationType type = Conversation.ConversationType.valueOf(key[0].toUpperCase());
            final String targetId = key[1];
            List<String> messages = entry.getValue();
            TextView row = new TextView(getContext());
            row.setText(targetId + "：" + messages.get(messages.size() - 1));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.getInstance().startConversation(v.getContext(), type, targetId, targetId);
                }
            });
            root.addView(row);
        }
        return root;
    }
}
