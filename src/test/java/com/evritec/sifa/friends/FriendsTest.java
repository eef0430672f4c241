package com.evritec.sifa.friends;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.sifa.R;
import com.evritec.sifa.activity.FriendDetailsActivity;
import com.evritec.sifa.activity.AddFriendActivity;
import com.evritec.sifa.activity.MainActivity;
import com.evritec.sifa.activity.RecommendFriendActivity;
import com.evritec.sifa.components.AssortView;
import com.evritec.sifa.fragments.SearchFragment;
import com.evritec.sifa.activity.MyFriendActivity;
import com.evritec.sifa.model.imp.UserFriendModel;
import com.evritec.sifa.activity.RegisterActivity;
import com.evritec.sifa.beans.UserFriend;
import com.evritec.sifa.fragments.FriendFragment;
import com.evritec.sifa.stubs.MemberServer;
import com.evritec.user.api.protobuf.member.MemberProPuf.FriendStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends FriendTestBase {

    /** As "from", asks "to" to be a friend from to's profile. */
    private void requestFriend(MemberServer.User from, MemberServer.User to) throws Exception {
        loginAs(from);
        UserFriend f = new UserFriend();
        f.setUserId(to.id);
        f.setUserNickName(to.nickName);
        f.setStatus(FriendStatus.F_STRANGE.name());
        FriendDetailsActivity details = start(FriendDetailsActivity.class,
                new Intent(app, FriendDetailsActivity.class).putExtra("userFriend", f));
        details.findViewById(R.id.tv_add_friend).performClick();
        waitFor("request sent", () -> standIns.members().relation(from.id, to.id) == FriendStatus.F_BE_RESPONSE);
    }

    /** The phone's contacts provider, holding the phone numbers the test puts in. */
    public static class Contacts extends ContentProvider {
        static final List<String> PHONES = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) for (String p : PHONES) c.addRow(new Object[]{p});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void putContacts(String... phones) {
        Contacts.PHONES.clear();
        Contacts.PHONES.addAll(Arrays.asList(phones));
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void friendPageListsRequestsAndContactsWhoUseTheApp() throws Exception {
        MemberServer.User me = newUser("小明"), asker = newUser("阿强"), c1 = newUser("张三"), c2 = newUser("李四");
        requestFriend(asker, me);
        putContacts(c1.phone, "+86 " + c2.phone.substring(0, 3) + " " + c2.phone.substring(3), "13000000000");
        loginAs(me);
        FriendFragment page = messagePage(start(MainActivity.class), FriendFragment.class);
        View v = page.getView();
        pull((PullToRefreshBase<?>) v.findViewById(R.id.pull_refresh_scrollview), true);
        ListView requests = (ListView) v.findViewById(R.id.friend_list), contacts = (ListView) v.findViewById(R.id.contact_list);
        waitFor("contacts listed", () -> contacts.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(asker.nickName), column(requests, R.id.user_name));
        assertEquals(Arrays.asList(c1.nickName, c2.nickName), column(contacts, R.id.user_name));
        assertEquals(View.VISIBLE, v.findViewById(R.id.add_friend_button_footer).getVisibility());
    }

    /** The group headers (letters or section titles) and, under each, the names of a friend list. */
    static List<String> friendList(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            out.add(((TextView) a.getGroupView(g, true, null, list).findViewById(R.id.contacts_first_char)).getText() + ":");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                out.add(((TextView) a.getChildView(g, c, false, null, list).findViewById(R.id.contacts_item_name)).getText().toString());
            }
        }
        return out;
    }


    @Test
    public void acceptOnTheFriendPageAndRefuseInMyFriends() throws Exception {
        MemberServer.User me = newUser("小红"), a1 = newUser("王五"), a2 = newUser("赵六");
        requestFriend(a1, me);
        requestFriend(a2, me);
        loginAs(me);
        FriendFragment page = messagePage(start(MainActivity.class), FriendFragment.class);
        ListView requests = (ListView) page.getView().findViewById(R.id.friend_list);
        waitFor("requests listed", () -> requests.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(a2.nickName, a1.nickName), column(requests, R.id.user_name));
        rows(requests).get(1).findViewById(R.id.accept_add_friend).performClick();
        assertEquals(Arrays.asList(a2.nickName), column(requests, R.id.user_name));
        waitFor("accepted", () -> standIns.members().relation(me.id, a1.id) == FriendStatus.F_ACCEPT);
        assertEquals(FriendStatus.F_ACCEPT, standIns.members().relation(a1.id, me.id));
        // accept, then pull to refresh: the accepted request stays away
        pull((PullToRefreshBase<?>) page.getView().findViewById(R.id.pull_refresh_scrollview), true);
        pump();
        waitFor("reloaded", () -> requests.getAdapter().getCount() == 1);

        MyFriendActivity mine = myFriends(2);
        ExpandableListView list = (ExpandableListView) mine.findViewById(R.id.my_friend_list);
        assertEquals(Arrays.asList(mine.getString(R.string.add_friend_valid) + ":", a2.nickName, "W:", a1.nickName), friendList(list));
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.tv_add_friend_valid_refuse).performClick();
        waitFor("refused", () -> standIns.members().relation(me.id, a2.id) == FriendStatus.F_REFUSE);
        assertEquals(Arrays.asList("W:", a1.nickName, mine.getString(R.string.add_friend_refuse) + ":", a2.nickName), friendList(list));

        loginAs(a1);
        assertEquals(Arrays.asList("X:", me.nickName), friendList((ExpandableListView) myFriends(1).findViewById(R.id.my_friend_list)));
    }

    private static EditText searchBox(android.support.v4.app.FragmentActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) return (EditText) ((ViewGroup) f.getView()).getChildAt(0);
        }
        throw new AssertionError("no search box");
    }

    @Test
    public void findUsersByNameInPagesAndAskOne() throws Exception {
        String tag = "寻" + Long.toString(System.nanoTime() % 100000, 36);
        MemberServer.User me = newUser(tag + "我");
        List<MemberServer.User> others = new ArrayList<>();
        for (int i = 0; i < 21; i++) others.add(newUser(tag + i));
        befriend(others.get(1), me);
        loginAs(me);
        FriendFragment page = messagePage(start(MainActivity.class), FriendFragment.class);
        page.getView().findViewById(R.id.add_friend_button).performClick();
        AddFriendActivity add = next(AddFriendActivity.class);
        ListView list = (ListView) add.findViewById(R.id.friends_list);
        searchBox(add).setText(tag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        pull((PullToRefreshBase<?>) add.findViewById(R.id.pull_refresh_scrollview), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("second page", () -> list.getAdapter().getCount() == 22);
        assertEquals(add.getString(R.string.no_more), ((TextView) add.findViewById(R.id.load_more)).getText().toString());
        List<View> rows = rows(list);
        // your own row has no "+"
        assertEquals(me.nickName, ((TextView) rows.get(0).findViewById(R.id.list_item_title)).getText().toString());
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.plus).getVisibility());
        assertEquals(others.get(0).nickName, ((TextView) rows.get(1).findViewById(R.id.list_item_title)).getText().toString());
        // a friend from before this login is shown as added
        assertEquals(add.getString(R.string.added), ((TextView) rows.get(2).findViewById(R.id.plus)).getText().toString());
        rows.get(1).findViewById(R.id.plus).performClick();
        assertEquals(add.getString(R.string.added), ((TextView) rows.get(1).findViewById(R.id.plus)).getText().toString());
        waitFor("request received", () -> standIns.members().relation(others.get(0).id, me.id) == FriendStatus.F_BE_HANDLE);
        // an empty text clears the list
        searchBox(add).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("cleared", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void addFriendsFromThePhoneContacts() throws Exception {
        MemberServer.User me = newUser("小兰"), c1 = newUser("钱八"), c2 = newUser("孙九");
        putContacts(c1.phone, c2.phone);
        loginAs(me);
        FriendFragment page = messagePage(start(MainActivity.class), FriendFragment.class);
        ListView contacts = (ListView) page.getView().findViewById(R.id.contact_list);
        pull((PullToRefreshBase<?>) page.getView().findViewById(R.id.pull_refresh_scrollview), true);
        waitFor("contacts listed", () -> contacts.getAdapter().getCount() == 2);
        // the add icon tapped twice: the row goes after the first tap, one request is sent
        View add = rows(contacts).get(0).findViewById(R.id.image_add_friend);
        add.performClick();
        add.performClick();
        assertEquals(Arrays.asList(c2.nickName), column(contacts, R.id.user_name));
        waitFor("asked", () -> standIns.members().relation(me.id, c1.id) == FriendStatus.F_BE_RESPONSE);
        pump();
        assertEquals(1, standIns.members().messagesOf(c1.id).size());

        page.getView().findViewById(R.id.add_friend_button_footer).performClick();
        RecommendFriendActivity recommend = next(RecommendFriendActivity.class);
        ListView list = (ListView) recommend.findViewById(R.id.contact_list);
        waitFor("recommended", () -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(c1.nickName, c2.nickName), column(list, R.id.user_name));
        rows(list).get(1).findViewById(R.id.add_friend_layout).performClick();
        waitFor("asked from recommendations", () -> standIns.members().relation(me.id, c2.id) == FriendStatus.F_BE_RESPONSE);
    }

    @Test
    public void myFriendsGroupedByLetterWithIndexAndSearch() throws Exception {
        MemberServer.User me = newUser("小刚"), z = newUser("张飞"), l = newUser("刘备"), a = newUser("阿斗");
        befriend(z, me);
        befriend(l, me);
        befriend(a, me);
        loginAs(me);
        // the login syncs the friends, so My friends lists them on its first open
        waitFor("friends synced at login", () -> new UserFriendModel(app).getUserFriendCount() == 3);
        MyFriendActivity mine = start(MyFriendActivity.class);
        ExpandableListView list = (ExpandableListView) mine.findViewById(R.id.my_friend_list);
        assertEquals(Arrays.asList("A:", a.nickName, "L:", l.nickName, "Z:", z.nickName), friendList(list));
        // the side index: a letter with friends selects its group, one without leaves the list where it is
        AssortView index = (AssortView) mine.findViewById(R.id.view_assort);
        float step = (float) index.getHeight() / AssortView.ASSORT_TEXT.length;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, step * 25.5f, 0));
        assertEquals(ExpandableListView.getPackedPositionForGroup(2), list.getExpandableListPosition(list.getSelectedItemPosition()));
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, step * 1.5f, 0));
        assertEquals(ExpandableListView.getPackedPositionForGroup(2), list.getExpandableListPosition(list.getSelectedItemPosition()));
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, step * 1.5f, 0));
        searchBox(mine).setText("张");
        assertEquals(Arrays.asList("Z:", z.nickName), friendList(list));
    }

    @Test
    public void profileShowsCommentsStocksAndTheButtonByStatus() throws Exception {
        MemberServer.User me = newUser("小丽"), b = newUser("周七" + Long.toString(System.nanoTime() % 100000, 36));
        say(b, "600123", "看好", null, null);
        say(b, "601234", "观望", null, null);
        standIns.members().addUserStock(b.id, "SH600123");
        standIns.members().addUserStock(b.id, "SZ000456");
        loginAs(me);
        AddFriendActivity add = start(AddFriendActivity.class);
        ListView found = (ListView) add.findViewById(R.id.friends_list);
        searchBox(add).setText(b.nickName);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(rows(found).get(0), 0, 0);
        FriendDetailsActivity details = next(FriendDetailsActivity.class);
        ListView comments = (ListView) details.findViewById(R.id.my_message_list);
        waitFor("comments", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("观望", "看好"), column(comments, R.id.Msg));
        details.findViewById(R.id.tab_stock).performClick();
        pump();
        ListView stocks = (ListView) details.findViewById(R.id.frg_fav_list);
        waitFor("stocks", () -> stocks.getAdapter() != null && stocks.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList(standIns.market().find("SH600123").name, standIns.market().find("SZ000456").name),
                column(stocks, R.id.stock_name_text));

        TextView button = (TextView) details.findViewById(R.id.tv_add_friend);
        assertEquals(details.getString(R.string.add_friend), button.getText().toString());
        button.performClick();
        waitFor("asked", () -> standIns.members().relation(me.id, b.id) == FriendStatus.F_BE_RESPONSE);
        waitFor("answer saved", () -> details.getString(R.string.add_wait_agree).equals(button.getText().toString()));
        // the profile of someone already asked: the button is inactive
        found.performItemClick(rows(found).get(0), 0, 0);
        TextView again = (TextView) next(FriendDetailsActivity.class).findViewById(R.id.tv_add_friend);
        assertEquals(details.getString(R.string.add_wait_agree), again.getText().toString());
        assertFalse(again.hasOnClickListeners());
    }
}
