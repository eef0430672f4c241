package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RongCloud IM kit's ConversationListFragment: not the real SDK. Lists the
 * conversations kept by {@link RongIM} for the connected user (title and last message, latest
 * first); a tap opens the conversation. The stand-in keeps only private conversations and lists
 * each of them; the Uri given to setUri is kept but does not change that.
 */
public class ConversationListFragment extends Fragment {

    private Uri uri;
    private ListView listView;
    private final List<Conversation> items = new ArrayList<Conversation>();
    private final ConversationAdapter adapter = new ConversationAdapter();

    public ConversationListFragment() {
    }

    /** May be called before the view exists; the list is (re)loaded when it is shown. */
    public void setUri(Uri uri) {
        this.uri = uri;
        if (listView != null) {
            refresh();
        }
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conv = items.get(position);
                RongIM.getInstance().startPrivateChat(getActivity(), conv.getTargetId(),
                        RongIM.getInstance().getTitle(conv.getTargetId()));
            }
        });
        refresh();
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    private void refresh() {
        items.clear();
        items.addAll(RongIM.getInstance().getConversationList());
        adapter.notifyDataSetChanged();
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                Context context = parent.getContext();
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                TextView title = new TextView(context);
                title.setTextSize(16);
                row.addView(title);
                TextView last = new TextView(context);
                last.setTextSize(13);
                row.addView(last);
            }
            Conversation conv = items.get(position);
            ((TextView) row.getChildAt(0)).setText(RongIM.getInstance().getTitle(conv.getTargetId()));
            String text = conv.getLatestText();
            ((TextView) row.getChildAt(1)).setText(text == null ? "" : text);
            return row;
        }
    }
}
