/*
 * Drives the community screens under the beauty tab through Robolectric, tapping, typing and
 * dragging as a user would, and after each step checks both what the screen shows (words whole,
 * apart, readable, grounds opaque, sizes in pixels) and what the server now holds, read back as
 * JSON through server(...). Most tests open their start screen with beautyTab over a fresh account
 * from newUser or a started app, then move from screen to screen by a tap followed by open(parent,
 * FragmentClass). Static helpers such as post1, more, search, publisher, pickAlbumVideo, probe and
 * playable are reused between tests. The video tests run ffmpeg and ffprobe on real files and feed
 * the measured length and size into Robolectric's media player and metadata reader. An @After step
 * finishes requests still in flight, so one test's answers do not arrive during the next.
 */
package com.tordevan;

import static com.tordevan.CommunitySteps.*;
import static com.tordevan.testing.Account.newUser;
import static com.tordevan.testing.Ui.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevan.base.JumpUtil;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.NewSearchBar;
import com.tordevan.testing.Account;
import com.tordevan.testing.Screens;
import com.tordevan.testing.Ui;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The beauty-group community, run from the beauty tab as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /**
     * Runs after every test, including failed ones, so a request a test left running is settled
     * before the next test starts its own screens.
     */
    @After
    public void finishRequestsInFlight() throws Exception {
        // Delegates to Ui.finishRequests, the same call the refresh test makes after each
        // loadNewData to let the list's answer arrive.
        Ui.finishRequests();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choiceFeedTagPageAndFollowTag() throws Exception {
        // A fresh account, so no follows, likes or posts from other tests change what the feed and
        // the tag page show.
        Activity a = beautyTab(newUser());
        ((com.example.refreashtabview.sliding.PagerSlidingTabStrip) a.findViewById(R.id.show_tabs_beauty_group_main)).setIndicatorColorResource(R.color.transparent); // measured apart from the bar under its foot
        // Looks up the tab's word by its string resource inside the tab strip and checks it reads
        // against the strip's ground now that the indicator is clear.
        Ui.readable((TextView) Screens.findText(a.findViewById(R.id.show_tabs_beauty_group_main), s(R.string.beauty_group_choice)));
        // The choice tab is expected to show no send-post control anywhere in the window.
        assertFalse(Ui.shows(root(a), "Send post"));
        // page(...) returns the root view of the shown BeautyGroupChoiceFragment; rowsShow then
        // looks through its rows for the given words.
        View choice = page(a, BeautyGroupChoiceFragment.class);
        assertTrue(Ui.rowsShow(choice, "下周开始申请。"));
        assertTrue(Ui.rowsShow(choice, "10份小样等你来申请"));
        // The choice feed's list is the sticky-header list; the same id is used again on the tag
        // page below.
        View list = choice.findViewById(R.id.sticky_head_list_view);
        // 小雅's photo post shows its words whole and readable, its picture right under them; the video post its cover there over its player.
        TextView words = (TextView) Ui.scrollTo(list, "颜色很正");
        // Checks the photo post's layout first, then its words are separated and readable on their
        // own.
        squareUnderWords(words);
        Ui.wordsApart(words);
        Ui.readable(words);
        // The video post is checked the same way: its cover and player must fill the square right
        // under its words.
        squareUnderWords((TextView) Ui.scrollTo(list, "两支都很日常"));
        // Tapping the tag name inside the video post's row opens that tag's page as a new
        // activity, which Screens.follow returns.
        Screens.tap(inRow(Ui.scrollTo(list, "两支都很日常"), R.id.text_tag_name));
        Activity tag = Screens.follow(a);
        // The tag page loads its posts from the server; the tag name and a product name are then
        // expected among its rows.
        until("tag posts", () -> Ui.shows(root(tag), "两支都很日常"));
        assertTrue(Ui.shows(root(tag), "教程"));
        assertTrue(Ui.shows(root(tag), "迪奥烈艳蓝金唇膏"));
        // The post head pinned over the tag page's rows has a ground of its own: the rows passing under it don't show through.
        se.emilsjolander.stickylistheaders.StickyListHeadersListView posts = tag.findViewById(R.id.sticky_head_list_view);
        // Selecting the second item scrolls the list so its section head pins over the top, which
        // is the state this check needs.
        posts.setSelection(1);
        Ui.settle(100);
        // With a head pinned, the sticky list holds exactly two children: the wrapped list at
        // index 0 and the pinned head at index 1.
        assertEquals("the tag page's list and its pinned head", 2, posts.getChildCount());
        View head = posts.getChildAt(1);
        // Makes sure the pinned child is the post head (it holds the user-name view) before
        // testing its ground.
        assertNotNull("the pinned head is not the post head", head.findViewById(R.id.tv_sticky_head_user_name));
        Ui.opaque(head);
        View follow = tag.findViewById(R.id.img_title_bar_right);
        // Before following, the title bar's right image uses the not-following drawable;
        // drawable(...) reports the resource id the image was set from.
        assertEquals(R.drawable.bg_not_follow, drawable(follow));
        View bar = tag.findViewById(R.id.titleBar);
        Ui.wordsApart(bar);
        Ui.readable((TextView) bar.findViewById(R.id.tv_title_bar_right));
        // The drawn colour of the follow image is kept so the followed state can be shown to look
        // different, not only to use another resource.
        int notFollowing = colour(follow);
        Screens.tapText(bar, s(R.string.follow_control));
        // The follow answer is asynchronous: the check waits until the image switches to the
        // followed drawable.
        until("followed", () -> drawable(follow) == R.drawable.bg_has_follow);
        Ui.readable((TextView) bar.findViewById(R.id.tv_title_bar_right));
        // After following, the image's colour must differ from before while the bar's words still
        // include the follow label.
        assertTrue(colour(follow) != notFollowing && Ui.texts(bar).contains(s(R.string.follow_control)));
        // Opens the same tag page a second time from the feed; the reloaded page must read the
        // followed state from the server, not from the first page's views.
        Screens.tap(inRow(Ui.scrollTo(list, "两支都很日常"), R.id.text_tag_name));
        Activity again = Screens.follow(a);
        until("tag page reloaded", () -> Ui.shows(root(again), "两支都很日常"));
        assertEquals(R.drawable.bg_has_follow, drawable(again.findViewById(R.id.img_title_bar_right)));
    }

    @Test
    public void tagPageRefreshedTwiceKeepsEachRowsVideoData() throws Exception {
        // Starts from the app's own start state rather than a new account; only the tag page's
        // data matters here.
        Activity a = beautyTab(Screens.startApp());
        Screens.tap(inRow(Ui.scrollTo(page(a, BeautyGroupChoiceFragment.class).findViewById(R.id.sticky_head_list_view), "两支都很日常"), R.id.text_tag_name));
        Activity tag = Screens.follow(a);
        until("the tag's posts and products", () -> Ui.shows(root(tag), "两支都很日常") && Ui.shows(root(tag), "迪奥烈艳蓝金唇膏"));
        // Screens.shown returns the fragment hosted by the tag activity, whose list data and
        // loadNewData are used directly below.
        BeautyGroupChoiceFragment page = Screens.shown(tag);
        // Two refreshes in a row; each one finishes its requests before the next starts, so both
        // answers are applied to the list in order.
        for (int i = 0; i < 2; i++) {
            // What a pull down on the list runs: the pull's own animation takes minutes under Robolectric's paused clock.
            page.loadNewData();
            Ui.finishRequests();
        }
        // The short-video player takes each row's data at the row's place in the list, under the products head.
        se.emilsjolander.stickylistheaders.StickyListHeadersListView posts = tag.findViewById(R.id.sticky_head_list_view);
        // getPositionForView gives the adapter position of the row holding the words, which
        // indexes mListItemData because the list's positions include the products head.
        int at = posts.getWrappedList().getPositionForView(Ui.scrollTo(posts, "两支都很日常"));
        // The row's postContentInfo is the video data kept for that position; after two refreshes
        // it must still belong to the same post.
        BeautyGroupChoiceCommentItemViewTypeHelper.BeautyGroupChoiceContentData row = page.mListItemData.get(at).postContentInfo;
        // A null postContentInfo is passed through as null so the failure message shows the
        // missing data instead of throwing.
        assertEquals("the video data of the row 两支都很日常 after two refreshes", "两支都很日常。", row == null ? null : row.commentContent);
    }

    /** Fails unless the post's words show whole in the window and its picture and player lie in one screen-wide square right under them: no blank square above. */
    private static void squareUnderWords(TextView words) {
        // Both views are looked up inside the same row as the words via inRow, so they belong to
        // the post under test.
        View picture = inRow(words, R.id.tag_img_user_product), player = inRow(words, R.id.video_player_view);
        int[] w = new int[2], p = new int[2], v = new int[2];
        // Window coordinates, not positions in the parent, so the picture's top can be compared
        // with the words' bottom across nested layouts.
        words.getLocationInWindow(w);
        picture.getLocationInWindow(p);
        player.getLocationInWindow(v);
        // The message lists the words' span, the picture's size and place and the player's, for a
        // readable failure.
        String at = words.getText() + " at y " + w[1] + "-" + (w[1] + words.getHeight()) + ", its picture " + picture.getWidth() + "x" + picture.getHeight() + " at "
                + java.util.Arrays.toString(p) + ", its player " + player.getWidth() + "x" + player.getHeight() + " at " + java.util.Arrays.toString(v);
        // Example: with a 480 px wide window and words at y 300-360, the picture must start at y
        // 360, be 480x480, and the player must sit at the same point with the same size.
        assertTrue(at, ProductJobsTest.wholeInWindow(words) && p[1] == w[1] + words.getHeight() && java.util.Arrays.equals(p, v) && picture.getWidth() == words.getRootView().getWidth()
                && picture.getHeight() == picture.getWidth() && player.getWidth() == picture.getWidth() && player.getHeight() == picture.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void courseFeedPlaysVideoInline() throws Exception {
        Activity a = beautyTab(Screens.startApp());
        tab(a, s(R.string.beauty_group_course));
        View course = page(a, BeautyGroupCourseFragment.class);
        assertTrue(Ui.rowsShow(course, "面霜的量怎么取"));
        assertTrue(Ui.rowsShow(course, "兰蔻菁纯面霜"));
        assertTrue(Ui.rowsShow(course, "精华正确用法"));
        assertTrue(Ui.rowsShow(course, "雅诗兰黛特润修护精华露"));
        // The head pictures, drawn rounded, take the 62dp their Java asks for, and a finger on one opens its tag's videos.
        android.view.ViewGroup heads = course.findViewById(R.id.recyclerView_video_head);
        // The first head of the course strip; its image view is checked to be drawn round at
        // 62x62.
        ImageView head = heads.getChildAt(0).findViewById(R.id.image);
        Ui.roundPicture("the course head picture", head, "62x62");
        // Each head takes its own width: the first two heads' pictures show whole in the window, side by side at one top, without a swipe.
        assertTrue("the second course head is laid out: " + heads.getChildCount() + " heads", heads.getChildCount() >= 2);
        View next = heads.getChildAt(1).findViewById(R.id.image);
        android.graphics.Rect first = new android.graphics.Rect(), second = new android.graphics.Rect();
        // getGlobalVisibleRect fills each rect with the part of the view shown on screen, so a
        // clipped head gives a smaller rect.
        head.getGlobalVisibleRect(first);
        next.getGlobalVisibleRect(second);
        // Both heads must be whole, share one top, and the second must start at or after the first
        // one's right edge, with the second 62 by 62 pixels.
        assertTrue("the first two course heads' pictures show whole side by side: " + first + " and " + second,
                ProductJobsTest.wholeInWindow(head) && ProductJobsTest.wholeInWindow(next) && second.width() == 62 && second.height() == 62
                        && first.top == second.top && second.left >= first.right);
        // A finger on the first head opens its tag's video list in a new course page.
        Screens.finger(head);
        Activity tag = open(a, BeautyGroupCourseFragment.class);
        until("the tag's videos", () -> Ui.rowsShow(root(tag), "精华正确用法"));
        View row = Ui.row(course, "面霜的量怎么取");
        // The row's product pager is checked with the video tests' own product check.
        VideoJobsTest.videoProducts(row.findViewById(R.id.viewpager_product));
        // Ui.texts returns the words of each control as a list; joining the two lists' printed
        // forms gives, say, "[Like, 12][Collect, 3]", which the pattern below must match.
        String controls = Ui.texts(row.findViewById(R.id.layout_praise)) + "" + Ui.texts(row.findViewById(R.id.layout_collect));
        assertTrue("the course row's like and collect controls read " + controls, controls.matches("\\[Like, \\d+]\\[Collect, \\d+]"));
        // The share control's parent is the whole row of controls, checked to be whole, readable
        // and on one line.
        recommendedWhole((View) row.findViewById(R.id.layout_share).getParent());
        oneLine((View) row.findViewById(R.id.layout_share).getParent());
        // The sticky time head's parent is the row of words over the course video; its words must
        // not overlap.
        Ui.wordsApart((View) course.findViewById(R.id.tv_sticky_head_time).getParent());
        // Tapping the row's video picture starts playback inline inside the page's vv1 container.
        Screens.tap(row.findViewById(R.id.image_video));
        // The player is the first child of the vv1 container, read after the tap has added it.
        android.widget.VideoView player = (android.widget.VideoView) ((android.view.ViewGroup) course.findViewById(R.id.vv1)).getChildAt(0);
        // The shadow keeps the path the player was given; the course row's video is the file named
        // video4.mp4.
        assertTrue(shadowOf(player).getVideoPath().endsWith("video4.mp4"));
        assertTrue(player.isPlaying());
        // The word Share inside the share control opens the share screen.
        Screens.finger(Screens.findText(row.findViewById(R.id.layout_share), "Share"));
        open(a, ShareEntryModuleActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void followFeedFollowsRecommendedUsers() throws Exception {
        // A new account follows nobody, so the follow tab shows recommended users instead of a
        // feed.
        Activity a = beautyTab(newUser());
        tab(a, s(R.string.beauty_group_attention));
        View follow = page(a, BeautyGroupFollowFragment.class);
        // Waits for the recommended users to arrive from the server before looking at the grid.
        until("recommended users", () -> Ui.shows(follow, "QQ小鹿"));
        assertTrue(Ui.shows(follow, "小雅"));
        // QQ小鹿's recommended head is round: her picture (white at its centre), clear at its corner.
        View head = Ui.row(follow, "QQ小鹿").findViewById(R.id.selectableRoundedImageView_head_icon);
        // The head counts as loaded once it has a width and its centre colour is white; until then
        // the default picture shows.
        until("QQ小鹿's head picture", () -> head.getWidth() > 0 && colour(head) == android.graphics.Color.WHITE);
        // A pixel of alpha 0 at the head's top left corner shows the picture is clipped round
        // there.
        assertEquals("QQ小鹿's recommended head at its corner", 0, android.graphics.Color.alpha(pixel(head, 0, 0)));
        android.widget.GridView grid = follow.findViewById(R.id.unscrollableGridView_follow_recommend);
        assertEquals("users a row of the recommended grid", 3, grid.getNumColumns());
        assertFalse("the grid's users show Recommend", Ui.shows(grid, "Recommend"));
        // The strip of seldom-followed users stays hidden while the account follows nobody.
        assertFalse("the strip shows with no follows", follow.findViewById(R.id.recycler_view_seldom_follow).isShown());
        // Show others shows users not shown before; asked on, it comes round to QQ小鹿 again.
        List<String> shown = Ui.rowTexts(grid);
        // The loop always runs once (i == 0), then keeps tapping until the grid shows the first
        // recommended user again.
        for (int i = 0; i == 0 || !Ui.rowsShow(grid, "QQ小鹿"); i++) {
            // The adapter is replaced on each answer, so comparing the adapter object tells when
            // the new page of users has arrived.
            android.widget.ListAdapter before = grid.getAdapter();
            Screens.tap(follow.findViewById(R.id.follow_change));
            until("Show others' answer", () -> grid.getAdapter() != before);
            // Only the first tap (i == 0) must show at least one user not in the first list; later
            // taps may repeat users.
            assertTrue("Show others shows only users shown before: " + Ui.rowTexts(grid), i > 0 || !shown.containsAll(Ui.rowTexts(grid)));
            // The body fails on its tenth run (i = 9), so the first user must come back within
            // nine taps.
            assertTrue("Show others never comes round to QQ小鹿 again", i < 9);
        }
        Ui.settle(200);
        // Each user shows whole; all but QQ小鹿 are unticked, so Follow all follows her alone and the strip offers the others.
        for (int i = 0; i < grid.getChildCount(); i++) {
            recommendedWhole(grid.getChildAt(i));
            if (!Ui.shows(grid.getChildAt(i), "QQ小鹿")) Screens.tap(grid.getChildAt(i));
        }
        // Follow all and Show others are checked whole and readable before Follow all is tapped.
        recommendedWhole(follow.findViewById(R.id.tv_start_follow), follow.findViewById(R.id.follow_change));
        Screens.tap(follow.findViewById(R.id.tv_start_follow));
        waitToast(s(R.string.post_detail_follow_success));
        // The server's follow list for this account must hold exactly one user, the one left
        // ticked.
        org.json.JSONArray followed = server("beauty/user/follow?userId=" + myId()).getJSONArray("users");
        assertTrue("Follow all does not follow exactly the ticked QQ小鹿: " + followed, followed.length() == 1 && followed.toString().contains("QQ小鹿"));
        View list = follow.findViewById(R.id.sticky_head_list_view);
        // Once the account follows someone, the tab switches to that user's posts; the post words
        // are then scrolled into view.
        until("followed users' posts", () -> Ui.rowsShow(follow, "下周开始申请。"));
        assertNotNull(Ui.scrollTo(list, "下周开始申请。"));
        android.view.ViewGroup strip = follow.findViewById(R.id.recycler_view_seldom_follow);
        // The strip appears with the follow and is filled from the server; its first child is used
        // as soon as it has one.
        until("the strip of recommended users", () -> strip.isShown() && strip.getChildCount() > 0);
        Ui.settle(200);
        recommendedWhole(strip.getChildAt(0));
        // The name is read before the tap so it can be looked for afterwards.
        String first = ((TextView) strip.getChildAt(0).findViewById(R.id.tv_nick_name)).getText().toString();
        // Tapping the first strip user's recommend control follows them and removes them from the
        // strip.
        Screens.finger(strip.getChildAt(0).findViewById(R.id.tv_recommend));
        until(first + " out of the strip", () -> !Ui.shows(strip, first));
        // The follow must also be on the server, where the account's follow list now includes that
        // name.
        assertTrue(first + " not followed on the server", server("beauty/user/follow?userId=" + myId()).getJSONArray("users").toString().contains(first));
    }

    /** Fails unless each part shows whole in the window, its words apart and readable. */
    private static void recommendedWhole(View... parts) throws Exception {
        for (View part : parts) {
            // Scrolls each part into the window first, because wholeInWindow only passes for parts
            // fully on screen.
            Screens.bringIntoWindow(part);
            assertTrue(Ui.texts(part) + " shows whole", ProductJobsTest.wholeInWindow(part));
            Ui.wordsApart(part);
            // Only the shown TextViews inside the part are checked; hidden ones have no size to
            // measure.
            TextView[] words = StartupJobsTest.views(part, TextView.class).stream().filter(View::isShown).toArray(TextView[]::new);
            Ui.readable(words);
            // A TextView is cut when its height is less than its text layout plus padding: with a
            // 40 px layout and 4 px padding each side, it needs 48 px.
            for (TextView w : words) assertTrue(w.getText() + " is cut: " + w.getHeight() + " px high, its line needs " + w.getLayout().getHeight(),
                    w.getHeight() >= w.getLayout().getHeight() + w.getTotalPaddingTop() + w.getTotalPaddingBottom());
        }
    }

    /** Fails unless the bar's shown words stand on one line: each word's line at the first one's top. */
    private static void oneLine(View bar) {
        // All TextViews under the bar, then hidden ones removed, so only words on screen must
        // share a line.
        List<TextView> words = StartupJobsTest.views(bar, TextView.class);
        words.removeIf(w -> !w.isShown());
        // The first shown word's line box is the reference top; the bar must hold at least one
        // shown word, or get(0) throws.
        android.graphics.Rect line = Ui.lineBox(words.get(0));
        // Each word's line box top must equal the first one's exactly, in pixels.
        for (TextView w : words) assertEquals(w.getText() + " off the line of " + words.get(0).getText() + ": " + Ui.lineBox(w) + " against " + line, line.top, Ui.lineBox(w).top);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likeAndShareFeedPost() throws Exception {
        // A new account has liked nothing, so the Like tap below adds exactly one like.
        Activity a = beautyTab(newUser());
        View choice = page(a, BeautyGroupChoiceFragment.class);
        // The post head pinned over the rows has a ground of its own: the rows passing under it don't show through.
        se.emilsjolander.stickylistheaders.StickyListHeadersListView sticky = choice.findViewById(R.id.sticky_head_list_view);
        // Selecting position 1 makes the list pin a post head, giving two children as in the tag
        // page test.
        sticky.setSelection(1);
        Ui.settle(100);
        assertEquals("the list and its pinned head", 2, sticky.getChildCount());
        Ui.opaque(sticky.getChildAt(1));
        // The post head's picture, drawn round, takes the 28dp its Java asks for.
        Ui.roundPicture("the post head's picture", sticky.getChildAt(1).findViewById(R.id.image_head), "28x28");
        // Scrolls the choice list to the post with the apply text; its row's count, like control
        // and picture are looked up inside it.
        View text = Ui.scrollTo(sticky, "下周开始申请。");
        TextView count = (TextView) inRow(text, R.id.tv_praise_count);
        // The like count shown before the tap, read as a number, e.g. 12, so the expected text
        // afterwards is "13".
        int before = Integer.parseInt(count.getText().toString());
        View praise = inRow(text, R.id.layout_praise), picture = inRow(text, R.id.img_is_praise);
        String controls = Ui.texts(praise) + "" + Ui.texts(inRow(text, R.id.layout_collect));
        assertTrue("the feed row's like and collect controls read " + controls, controls.matches("\\[Like, \\d+]\\[Collect, \\d+]"));
        recommendedWhole((View) praise.getParent());
        oneLine((View) praise.getParent());
        // The like picture's colour before liking, for likedStronger to compare with the colour
        // after.
        int unliked = colour(picture);
        Screens.finger(Screens.findText(praise, "Like"));
        until("liked", () -> count.getText().toString().equals("" + (before + 1)));
        // The liked post is post 8 on the server; its like field must equal the count the row now
        // shows.
        assertTrue(server("beauty/post/8").getJSONObject("post").getInt("like") == before + 1);
        likedStronger("picture", colour(picture), unliked);

        // The share icon in the same row opens the share screen.
        Screens.finger(inRow(text, R.id.img_share));
        Activity share = open(a, ShareEntryModuleActivity.class);
        // Tapping the share platform that ends in a cancelled share must show the cancelled-share
        // toast.
        Screens.tap(share.findViewById(R.id.layout_xinlang));
        waitToast(s(R.string.share_platform_share_cancelled));
    }

    /** Opens post 1 (小美's, with a poll and two comments) from its row in the choice feed. */
    static Activity post1(Activity beauty) throws Exception {
        // post1 works from the choice feed, so it can be called with any activity on the beauty
        // tab.
        View list = page(beauty, BeautyGroupChoiceFragment.class).findViewById(R.id.sticky_head_list_view);
        // Tapping the post's root layout in its row opens the post's detail page.
        Screens.tap(inRow(Ui.scrollTo(list, "坚持用了一个月"), R.id.layout_choice_comment_root));
        Activity d = open(beauty, PostDetailFragment.class);
        // The detail page is ready once the comments show, one of which is the poll comment row.
        until("post 1", () -> Ui.rowsShow(root(d), "好用吗？"));
        return d;
    }

    /** Opens the post's "more" menu and taps the entry that shows the words; returns the words of all its entries. */
    static List<String> more(Activity post, String words) throws Exception {
        // The more control opens the menu as a separate window, which is looked up among the open
        // windows.
        Screens.tap(post.findViewById(R.id.layout_more));
        // The first window holding the blv_list list is taken as the menu; other windows are
        // skipped.
        for (View w : windows()) {
            ListView menu = w.findViewById(R.id.blv_list);
            if (menu != null) {
                // The menu's frame must be opaque so the page behind it does not show through.
                Ui.opaque((View) menu.getParent());
                // The entries are read before the click, because the click closes the menu and may
                // change the entries next time.
                List<String> entries = Ui.rowTexts(menu);
                View row = Ui.row(menu, words);
                assertNotNull("no entry \"" + words + "\" in " + entries, row);
                // performItemClick is given the row's own position as both position and id, as a
                // real tap on the row would report.
                int position = menu.getPositionForView(row);
                menu.performItemClick(row, position, position);
                Ui.settle(100);
                return entries;
            }
        }
        // Reached only when no open window holds the menu list.
        throw new AssertionError("no menu");
    }

    /** Whether the rows under top show the first text before the second, read once. */
    static boolean above(View top, String first, String second) {
        // The rows' words joined as one string, so the two texts' places in it give their order: a
        // lower index means higher in the list.
        String rows = Ui.rowTexts(top).toString();
        return rows.indexOf(first) < rows.indexOf(second);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postDetailFollowAuthorHostOnlyAndReport() throws Exception {
        // A fresh account so following the post author and the report are first-time actions.
        Activity post = post1(beautyTab(newUser()));
        View top = root(post);
        assertTrue(Ui.rowsShow(top, "小黑瓶一个月打卡"));
        assertTrue(Ui.rowsShow(top, "兰蔻小黑瓶精华肌底液"));
        assertTrue(Ui.rowsShow(top, "很好用，坚持就有效果。"));
        // The follow image inside the author's bar, its colour kept to compare before and after
        // the tap.
        View follow = post.findViewById(R.id.image_follow);
        Ui.wordsApart(post.findViewById(R.id.layout_bottom_tool_bar));
        int notFollowing = colour(follow);
        // Tapping the Follow word in the author's bar follows the author.
        Screens.tapText(post.findViewById(R.id.user_layout), "Follow");
        until("followed", () -> drawable(follow) == R.drawable.bg_has_follow);
        // The followed image must look different while the bar still reads Follow.
        assertTrue(colour(follow) != notFollowing && Ui.texts(post.findViewById(R.id.user_layout)).contains("Follow"));
        assertTrue(server("beauty/user/follow?userId=" + myId()).getJSONArray("users").toString().contains("小美"));
        // Scrolls to the post's picture and checks that no Delete shows on it, since the post is
        // not the account's own.
        assertTrue("a picture of the post shows Delete", !Ui.shows(Ui.scrollTo(detailList(post), l -> l.findViewById(R.id.tagImageView_comment)), "Delete"));

        // The menu lists its five entries in this order; choosing Author only hides other users'
        // comments.
        assertEquals(List.of("Share", "Author only", "Go to floor", "Newest first", "Report"), more(post, "Author only"));
        // With author only on, the other user's question comment disappears while the author's own
        // answer stays.
        until("host's comments only", () -> !Ui.rowsShow(top, "好用吗？"));
        assertTrue(Ui.rowsShow(top, "很好用，坚持就有效果。"));
        // After Author only, the same menu's second entry reads Show all, which brings all
        // comments back.
        assertEquals("Show all", more(post, "Show all").get(1));
        until("all comments", () -> Ui.rowsShow(top, "好用吗？"));
        // With all comments shown, the question is above the answer in the default order.
        assertTrue(above(top, "好用吗？", "很好用"));
        more(post, "Newest first");
        // Newest first reverses the order, so the answer now comes above the question.
        until("newest first", () -> above(top, "很好用", "好用吗？"));

        more(post, "Report");
        // Report opens an alert dialog listing report types; its first item reports the post.
        until("report types", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitToast(s(R.string.post_detail_report_success));
        more(post, "Report");
        // Reporting again, the second item picked, brings the message that this post was already
        // reported.
        until("report types again", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitToast("您已经举报过该帖子");
        // After Newest first, the menu's fourth entry reads Oldest first; Share is tapped here to
        // open the share screen.
        assertEquals("Oldest first", more(post, "Share").get(3));
        open(post, ShareEntryModuleActivity.class);

        // Eight likers: the likers' heads end in the count, which opens all likers; a liker's picture, drawn round, takes its 38dp.
        android.view.ViewGroup heads = (android.view.ViewGroup) Ui.scrollTo(detailList(post), l -> l.findViewById(R.id.layout_praise_like_head));
        // The last child of the heads row is the count, which opens the list of all likers.
        Screens.finger(heads.getChildAt(heads.getChildCount() - 1));
        Activity likers = open(post, AllPraiseUserListFragment.class);
        until("the likers", () -> Ui.rowsShow(root(likers), "小悠") && Ui.rowsShow(root(likers), "QQ小鹿"));
        // The count shown is the number of likers it opens.
        String count = ((TextView) heads.getChildAt(heads.getChildCount() - 1).findViewById(R.id.text_count)).getText().toString();
        // The number written on the count must equal the number of likers listed on the opened
        // screen.
        assertEquals("the like count against the likers it opens", "" + likersListed(likers), count);
        // A liker's picture in the liker list must be drawn round at 38x38.
        Ui.roundPicture("a liker's picture", Ui.row(root(likers), "小美").findViewById(R.id.iv_user_icon), "38x38");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentReplyAndLikeComment() throws Exception {
        Activity post = post1(beautyTab(newUser()));
        View top = root(post);
        // The comment box is shared by new comments and replies; the tap on the comment layout
        // shows it.
        EditText edit = post.findViewById(R.id.et_commentText);
        Screens.tap(post.findViewById(R.id.layout_comment));
        // The comment panel must be visible after the tap, before it is checked and used.
        assertEquals(View.VISIBLE, post.findViewById(R.id.comment_id).getVisibility());
        Ui.wordsApart(post.findViewById(R.id.comment_id));
        // Committing with an empty box shows the comment-must-not-be-empty toast and sends
        // nothing.
        Screens.tap(post.findViewById(R.id.btn_commit));
        waitToast(s(R.string.post_detail_replay_not_null));

        // The nano-time suffix makes the comment text unique, so the row and the server check find
        // this comment and no other.
        String text = "我也买了" + System.nanoTime();
        Screens.type(edit, text);
        Screens.tap(post.findViewById(R.id.btn_commit));
        waitToast(s(R.string.post_detail_push_comments_success));
        until("new comment", () -> Ui.rowsShow(top, text));
        // The server's comments for post 1, first page of up to 50, must include the new text.
        assertTrue(server("beauty/comments/1?pageNo=1&pageSize=50").getJSONArray("comments").toString().contains(text));

        // Tapping a comment's user layout turns the box into a reply to that commenter.
        Screens.tap(Ui.row(top, "好用吗？").findViewById(R.id.user_layout));
        Screens.type(edit, "试试就知道" + text);
        Screens.tap(post.findViewById(R.id.btn_commit));
        // A reply shows in its row after a reply prefix naming the replied-to commenter.
        until("reply", () -> Ui.rowsShow(top, "回复 小雅: 试试就知道" + text));

        View comment = Ui.row(top, "好用吗？");
        TextView likes = comment.findViewById(R.id.tv_comment_detail_reply_praise);
        // The comment's like count before the tap, e.g. 2, so the check waits for "3".
        int before = Integer.parseInt(likes.getText().toString());
        Screens.tap(comment.findViewById(R.id.layout_comment_detail_reply_praise));
        until("comment liked", () -> likes.getText().toString().equals("" + (before + 1)));
        Ui.wordsApart(comment);
        // A commenter's picture, drawn round, takes the 60dp its Java asks for.
        Ui.roundPicture("the commenter's picture", Ui.row(top, "很好用，坚持就有效果。").findViewById(R.id.img_comment_detail_content_head_user_icon), "60x60");

        // Going to floor 2 opens the comments at floor 2: the second comment first, not the first.
        more(post, "Go to floor");
        // The jump dialog is the latest alert dialog; its decor view holds the floor field and the
        // jump button.
        View jump = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // Floor 2 is typed, so the comment list opens at the second comment.
        Screens.type(jump.findViewById(R.id.editText), "2");
        Screens.tapText(jump, s(R.string.post_detail_jump_button));
        Activity floors = open(post, PostDetailCommentListFragment.class);
        until("floor 2", () -> Ui.rowsShow(root(floors), "很好用，坚持就有效果。"));
        // On the opened comment list the title bar, the content grid and the comment field must
        // stand in order one above the other.
        stacked(floors.findViewById(R.id.title_bar_comment_list), floors.findViewById(R.id.gv_content), floors.findViewById(R.id.et_commentText));
        // Opening at floor 2, the first comment is not among the rows shown.
        assertFalse(Ui.rowsShow(root(floors), "好用吗？"));
    }

    @Test
    public void voteInPoll() throws Exception {
        Activity post = post1(beautyTab(newUser()));
        View top = root(post);
        // The first vote's total before voting, read from the server, e.g. 5, so 6 is expected
        // after.
        int before = server("beauty/post/1").getJSONObject("post").getJSONArray("votes").getJSONObject(0).getInt("voteTotal");
        // Submitting with nothing chosen shows the choose-an-option toast.
        Screens.tap(Ui.scrollTo(detailList(post), list -> list.findViewById(R.id.submit)));
        waitToast("请选择投票选项");
        // The second poll option is chosen by tapping its poll item in its row.
        Screens.tap(inRow(Ui.scrollTo(detailList(post), "2、没用过"), R.id.layout_poll_item));
        Screens.tap(Ui.scrollTo(detailList(post), list -> list.findViewById(R.id.submit)));
        // Results have replaced the options once the submit button is gone from the page or no
        // longer shown.
        until("poll results", () -> post.findViewById(R.id.submit) == null || !post.findViewById(R.id.submit).isShown());
        JSONObject vote = server("beauty/post/1").getJSONObject("post").getJSONArray("votes").getJSONObject(0);
        assertEquals(before + 1, vote.getInt("voteTotal"));
    }

    /** Puts a photo on the device and opens the publisher from the beauty tab's take-photo button. */
    static Activity publisher(Activity beauty) throws Exception {
        // The photo must be on the device before the publisher opens, since its album lists the
        // device's photos.
        putPhotoOnDevice();
        Screens.tap(beauty.findViewById(R.id.layout_beauty_take_photo));
        // albumOf(...) takes the publisher screen opened from the take-photo button.
        return albumOf(open(beauty, PostPublishMainFragment.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishPhotoPostWithTag() throws Exception {
        Activity beauty = beautyTab(newUser());
        putShareAppsOnDevice();
        // Two photos on the device, so the album grid must show two children.
        putPhotoOnDevice(2);
        Screens.tap(beauty.findViewById(R.id.layout_beauty_take_photo));
        Activity main = open(beauty, PostPublishMainFragment.class);
        // The tab strip's words, the chosen one's red among white, read on its dark ground.
        Ui.readable(StartupJobsTest.views(main.findViewById(R.id.tabs_post_publish), TextView.class).toArray(new TextView[0]));
        android.widget.GridView grid = main.findViewById(R.id.grid_dir_photos);
        until("the album's photos", () -> grid.getChildCount() == 2);
        // The second photo must be at least partly on screen in the collapsed album.
        assertTrue("the collapsed album shows the second photo", grid.getChildAt(1).getGlobalVisibleRect(new android.graphics.Rect()));
        Screens.tap(main.findViewById(R.id.tv_next));
        // Next with no photo chosen shows the must-choose-a-photo toast and stays on the album.
        until("no photo chosen", () -> s(R.string.crop_phpoto_must_choose_photo).equals(ShadowToast.getTextOfLatestToast()));
        // Picks the first photo as a tap on the grid's first item would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Screens.tap(main.findViewById(R.id.tv_next));
        Activity process = open(main, PostPublishImageProcessFragment.class);
        // Back asks before the changes are lost; its line draws in the text colour.
        Screens.tap(process.findViewById(R.id.image_back));
        // The back tap shows a confirm dialog in a new window; its content is the lose-changes
        // tip.
        TextView lost = lastWindow().findViewById(R.id.dialog_content);
        assertEquals(s(R.string.release_back_content_tip), lost.getText().toString());
        Ui.readable(lost);
        // The tip's text colour must be the opaque 0x333333 grey, written as the hex string of its
        // ARGB value.
        assertEquals("ff333333", Integer.toHexString(lost.getCurrentTextColor()));
        // The dialog's left button keeps the user on the editor.
        Screens.tap(lastWindow().findViewById(R.id.dialog_btn_left));

        Screens.tap(process.findViewById(R.id.layout_tag));
        View tagMark = process.findViewById(R.id.image_indicator_tag), filterMark = process.findViewById(R.id.image_indicator_filter);
        // After the Tag tab is tapped, its mark must show and the Filter mark must be hidden.
        assertTrue("the Tag tab shows no mark", marked(tagMark) && !filterMark.isShown());
        // In place of the tools, the Tag tab says how to add a tag while the photo has none.
        TextView noTag = process.findViewById(R.id.text_none_tag_tip);
        Screens.bringIntoWindow(noTag);
        Ui.wordsApart(noTag);
        Ui.readable(noTag);
        // A touch on the photo's overlay brings the tag creator in; it has slid in once shown with
        // no Y translation left.
        touch(process.findViewById(R.id.drawable_overlay));
        View create = process.findViewById(R.id.layout_create_tag);
        until("the tag creator slid in", () -> create.isShown() && create.getTranslationY() == 0);
        // Its word reads on a ground of its own, whatever the photo under it.
        Ui.readable((TextView) ((android.view.ViewGroup) create).getChildAt(0));
        Screens.tap(create);
        Activity tags = open(process, PictureTagEditFragment.class);
        // The confirm button's bar must be opaque over the tag editor.
        Ui.opaque((View) tags.findViewById(R.id.tv_comfirm).getParent());
        Screens.type(tags.findViewById(R.id.layout_brand).findViewById(R.id.tv_text), "兰蔻");
        until("brands found", () -> Ui.shows(tags.findViewById(R.id.gv_content), "兰蔻"));
        // The found brand's tag item is tapped inside the brand's row in the result grid.
        Screens.tap(inRow(Screens.findText(tags.findViewById(R.id.gv_content), "兰蔻"), R.id.layoutOfTagItem));
        Screens.type(tags.findViewById(R.id.layout_efficiency).findViewById(R.id.tv_text), "保湿");
        until("effects found", () -> Ui.shows(tags.findViewById(R.id.gv_content), "保湿"));
        Screens.tap(inRow(Screens.findText(tags.findViewById(R.id.gv_content), "保湿"), R.id.layoutOfTagItem));
        // The chosen effect's list opens as a popup window, which ShopFlows finds.
        android.widget.PopupWindow effects = ShopFlows.popupWindow();
        assertTrue("the chosen effect's list shows", effects != null && effects.isShowing());
        Ui.opaque(effects.getContentView());
        Ui.readable((TextView) Screens.findText(effects.getContentView(), "保湿"));
        Screens.tap(tags.findViewById(R.id.tv_comfirm));
        // The label appears on the photo in the drawing container once the tag is confirmed.
        until("label on the photo", () -> Ui.shows(process.findViewById(R.id.drawing_view_container), "兰蔻"));
        // Once it has one, the tab says what a tap and a long press on a tag do.
        View haveTag = process.findViewById(R.id.layout_have_tag_tip);
        Screens.bringIntoWindow(haveTag);
        TextView[] tagHints = StartupJobsTest.views(haveTag, TextView.class).toArray(new TextView[0]);
        // The have-tag tip holds exactly two TextViews, one per gesture.
        assertEquals("the hints for a tag tapped and long pressed", 2, tagHints.length);
        Ui.wordsApart(tagHints);
        Ui.readable(tagHints);

        // A tap on a filter's name greys the photo and underlines that filter; a tap on a sticker's name puts it on the photo.
        Screens.tapText(process.findViewById(R.id.btn_area), "Filter");
        // Tapping Filter moves the mark from the Tag tab to the Filter tab.
        assertTrue("the mark did not move to Filter", marked(filterMark) && !tagMark.isShown());
        View tools = process.findViewById(R.id.list_tools);
        String mono = s(R.string.lsq_filter_Mono);
        until("the filters", () -> Ui.shows(tools, mono));
        // Every filter tile is checked, using the filter picture and filter name ids.
        tilesWhole((android.view.ViewGroup) tools, R.id.small_filter, R.id.filter_name);
        ImageView photo = process.findViewById(R.id.image);
        // The photo's centre pixel before filtering; the greyed photo must have a different centre
        // that is grey.
        int unfiltered = centrePixel(((BitmapDrawable) photo.getDrawable()).getBitmap());
        Screens.tapText(tools, mono);
        until("the photo greyed", () -> {
            int now = centrePixel(((BitmapDrawable) photo.getDrawable()).getBitmap());
            return now != unfiltered && grey(now);
        });
        View line = inRow(Screens.findText(tools, mono), R.id.view_bottom_line);
        // The chosen filter's bottom line shows with height and a background; the Normal filter's
        // line has no background.
        assertTrue("the chosen filter's line shows", line.isShown() && line.getHeight() > 0 && line.getBackground() != null);
        assertTrue(inRow(Screens.findText(tools, s(R.string.lsq_filter_Normal)), R.id.view_bottom_line).getBackground() == null);
        Screens.tapText(process.findViewById(R.id.btn_area), "Sticker");
        until("the stickers", () -> Ui.shows(tools, "春日晒单"));
        tilesWhole((android.view.ViewGroup) tools, R.id.small_sticker, R.id.sticker_name);
        // 春日晒单 belongs to the running activity (the server's activityPid): its mark says so.
        TextView activity = (TextView) inRow(Screens.findText(tools, "春日晒单"), R.id.text_activity);
        assertTrue("the activity sticker's mark says nothing", activity.isShown() && activity.length() > 0);
        assertTrue("the activity mark is not whole in the window", ProductJobsTest.wholeInWindow(activity));
        Ui.wordsApart(activity);
        Ui.readable(activity);
        View overlay = process.findViewById(R.id.drawable_overlay);
        // The overlay's colour before the sticker is added; once the sticker is on, the overlay's
        // colour changes.
        int bare = colour(overlay);
        Screens.tapText(tools, "春日晒单");
        until("the sticker on the photo", () -> colour(overlay) != bare);

        Screens.tap(process.findViewById(R.id.tv_next));
        Activity edit = open(process, PostPublishEditFragment.class);
        @SuppressWarnings("unchecked")
        List<com.tordevan.base.ImageItem> images = (List<com.tordevan.base.ImageItem>) Screens.shown(edit).getArguments().getSerializable("images");
        assertEquals("the photo keeps its filter", "Mono", images.get(0).getFilterCode());
        android.view.ViewGroup pictures = edit.findViewById(R.id.rv_images);
        // With one picture, the second child of the picture strip is its add slot, which reopens
        // the album.
        Screens.tap(pictures.getChildAt(1).findViewById(R.id.layout_image));
        Activity more = open(edit, PostPublishMainFragment.class);
        android.widget.GridView album = more.findViewById(R.id.grid_dir_photos);
        until("the album's photos", () -> album.getChildCount() == 2);
        // Picks the second photo this time, at position 1.
        album.performItemClick(album.getChildAt(1), 1, 0);
        Screens.tap(more.findViewById(R.id.tv_next));
        Activity moreProcess = open(more, PostPublishImageProcessFragment.class);
        Screens.tap(moreProcess.findViewById(R.id.tv_next));
        // Next on the second image screen saves the picture and finishes that screen.
        until("the picture saved", moreProcess::isFinishing);
        // Results are returned inner first: the image screen to the album, then the album to the
        // edit screen.
        returnResult(more, moreProcess);
        returnResult(edit, more);
        // Two pictures plus the add slot make three children in the strip.
        until("two pictures", () -> pictures.getChildCount() == 3);
        // The second child is now the second picture, whose tap opens its preview.
        Screens.tap(pictures.getChildAt(1).findViewById(R.id.layout_image));
        Activity preview = open(edit, PostPreviewFragment.class);
        Ui.wordsApart(preview.findViewById(R.id.tagImageView));
        Ui.opaque(root(preview));
        // Deleting in the preview and returning its result leaves one picture, shown as "1" in the
        // count.
        Screens.tapText(root(preview), s(R.string.delete_row_word));
        returnResult(edit, preview);
        assertEquals("1", ((TextView) edit.findViewById(R.id.text_picture_num)).getText().toString());
        String text = "第一次晒图" + System.nanoTime();
        Screens.type(edit.findViewById(R.id.edit_post_content), text);
        // Toggles the three share targets before release; the shares made are checked on the
        // opened post.
        toggle(edit, R.id.image_wechat, R.id.image_qqspace, R.id.image_sina);
        Screens.tap(edit.findViewById(R.id.text_release));
        Activity post = open(edit, PostDetailFragment.class);
        waitToast(s(R.string.release_success));
        // The post detail shows it shares to the two targets that end up on.
        sharesTo(Screens.shown(post), "qzone", "sina");
        until("the new post", () -> Ui.rowsShow(root(post), text));
        assertTrue(Ui.rowsShow(root(post), "兰蔻"));
        // PostDetailDataCache holds the id of the post just published, used to read it from the
        // server.
        JSONObject created = server("beauty/post/" + PostDetailDataCache.getInstance().getPostId()).getJSONObject("post");
        assertEquals(text, created.getString("content"));
        assertTrue(created.getJSONArray("tags").toString().contains("兰蔻"));
        assertEquals(1, created.getJSONArray("pictures").length());
        // The post's page shows the picture the server keeps for it: the greyed photo with the sticker at its centre.
        ImageView shown = ((com.tordevan.base.ui.TagImageView) Ui.scrollTo(detailList(post), l -> l.findViewById(R.id.tagImageView_comment))).getImageView();
        until("the post's picture", () -> shown.getDrawable() instanceof BitmapDrawable);
        android.graphics.Bitmap published = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // A pixel at (2, 2), near the corner, away from the sticker, must be grey like the whole
        // filtered photo.
        int corner = published.getPixel(2, 2);
        assertTrue("the published photo is greyed: " + Integer.toHexString(corner), grey(corner));
        // The centre's red must differ from the corner's by more than 40, e.g. 180 against 120,
        // showing the sticker drawn at the centre.
        assertTrue("the published photo bears the sticker", Math.abs(android.graphics.Color.red(centrePixel(published)) - android.graphics.Color.red(corner)) > 40);
        assertTrue("the sticker's activity tag is published", created.getJSONArray("tags").toString().contains("春日晒单"));
        // Editing it, the sub-category chosen under 晒单 looks chosen.
        Screens.tap(Ui.row(root(post), s(R.string.post_detail_edit)).findViewById(R.id.layout_comment_edit));
        Activity editor = open(post, ReleasePostFragment.class);
        Screens.tap(editor.findViewById(R.id.layout_release_post_module));
        Activity modules = open(editor, ChooseReleasePostModuleFragment.class);
        until("the modules", () -> Ui.shows(root(modules), "晒单"));
        // Choosing the module by its word and returning the result fills the sub-category strip.
        Screens.finger(Screens.findText(root(modules), "晒单"));
        returnResult(editor, modules);
        View strip = editor.findViewById(R.id.horizontal_list_view);
        until("the sub-categories", () -> Ui.shows(strip, "彩妆晒单"));
        Screens.finger(Screens.findText(strip, "护肤晒单"));
        until("护肤晒单 chosen", () -> Screens.findText(strip, "护肤晒单").isSelected());
        // The chosen sub-category's text colour must differ from the unchosen one's.
        assertTrue("the chosen sub-category looks like the other", ((TextView) Screens.findText(strip, "护肤晒单")).getCurrentTextColor() != ((TextView) Screens.findText(strip, "彩妆晒单")).getCurrentTextColor());
    }

    /** A tool tab's mark under its word shows, with a size, in the brand red (drawn natively). */
    private static boolean marked(View mark) {
        // The mark's top must be at or below the bottom of the first child of its parent, the word
        // above it, and its colour must equal the brand red resource.
        return mark.isShown() && mark.getWidth() > 0 && mark.getHeight() > 0 && mark.getTop() >= ((android.view.ViewGroup) mark.getParent()).getChildAt(0).getBottom()
                && colour(mark) == mark.getResources().getColor(R.color.style_background_color, null);
    }

    /** Each tile of the editor's tools strip shows its picture, 55dp square, with its name whole under it in the window and readable (GraphicsMode NATIVE). */
    private static void tilesWhole(android.view.ViewGroup strip, int pictureId, int nameId) throws Exception {
        // An empty strip fails at once, otherwise the loop below would pass with no tiles checked.
        assertTrue("the strip holds no tiles", strip.getChildCount() > 0);
        // The 55dp tile size in pixels for the screen's density, compared with each picture's
        // width and height.
        int size = com.tordevan.base.GlobalInfo.getInstance().dip2px(55);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tile = strip.getChildAt(i);
            Screens.bringIntoWindow(tile);
            ImageView picture = tile.findViewById(pictureId);
            TextView name = tile.findViewById(nameId);
            assertTrue(name.getText() + "'s picture is " + picture.getWidth() + "x" + picture.getHeight(),
                    picture.isShown() && picture.getDrawable() != null && picture.getWidth() == size && picture.getHeight() == size);
            // The name's top at or below the picture's bottom means the name stands under it.
            assertTrue(name.getText() + " is not under its picture", name.getTop() >= picture.getBottom());
            assertTrue(name.getText() + " is not whole in the window", ProductJobsTest.wholeInWindow(name));
            Ui.wordsApart(name);
            Ui.readable(name);
        }
    }

    private static int centrePixel(android.graphics.Bitmap b) {
        // Integer division picks the middle pixel: a 101x51 bitmap gives (50, 25).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Red, green and blue within a few steps of one another (a saved JPEG's grey drifts a little). */
    private static boolean grey(int c) {
        int r = android.graphics.Color.red(c), g = android.graphics.Color.green(c), b = android.graphics.Color.blue(c);
        // Each pair of channels must differ by under 12: (120, 128, 125) is grey, (120, 140, 125)
        // is not.
        return Math.abs(r - g) < 12 && Math.abs(g - b) < 12 && Math.abs(r - b) < 12;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editOwnPost() throws Exception {
        // The publisher is opened with one photo and taken to its edit screen, where the post is
        // written.
        Activity edit = photoToEditScreen(publisher(beautyTab(newUser())));
        Screens.type(edit.findViewById(R.id.edit_post_content), "第一次发帖");
        Screens.tap(edit.findViewById(R.id.text_release));
        Activity post = open(edit, PostDetailFragment.class);
        // The own post's page is ready once its edit row shows.
        until("my post", () -> Ui.row(root(post), s(R.string.post_detail_edit)) != null);
        Screens.tap(Ui.row(root(post), s(R.string.post_detail_edit)).findViewById(R.id.layout_comment_edit));
        Activity editor = open(post, ReleasePostFragment.class);
        EditText content = editor.findViewById(R.id.et_release_post_content);
        assertEquals("第一次发帖", content.getText().toString());
        assertTrue(Ui.shows(root(editor), "美妆心得"));
        // The editor's list holds one item, the post's single photo.
        assertEquals(1, ((ListView) editor.findViewById(R.id.unscrollableListView_release_post)).getAdapter().getCount());
        stacked(editor.findViewById(R.id.title_bar_release_post), editor.findViewById(R.id.tv_release_post), editor.findViewById(R.id.et_release_post_title));
        Screens.tap(editor.findViewById(R.id.layout_release_post_choice_picture));
        // The Camera / Album box opens as a dialog; its frame must be opaque, then it is dismissed
        // without a choice.
        until("the Camera / Album box", () -> windowWith(R.id.text_camera).isShown());
        Ui.opaque((View) windowWith(R.id.text_camera).getParent());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        Screens.tap(editor.findViewById(R.id.tv_release_post));
        Activity about = open(editor, ReleasePostEditCommentFragment.class);
        stacked(about.findViewById(R.id.title_bar_edit_comment), about.findViewById(R.id.et_edit_comment));
        // The about screen is only checked for its layout, then closed.
        about.finish();
        Screens.tap(editor.findViewById(R.id.layout_release_post_choice_vote));
        Activity vote = open(editor, ReleasePostEditVoteFragment.class);
        stacked(vote.findViewById(R.id.title_bar_edit_vote), vote.findViewById(R.id.et_edit_vote_title));
        Screens.type(vote.findViewById(R.id.et_edit_vote_title), "用过吗");
        android.view.ViewGroup options = vote.findViewById(R.id.layout_vote_options);
        Screens.type(options.getChildAt(0).findViewById(R.id.et_edit_option), "用过");
        Screens.type(options.getChildAt(1).findViewById(R.id.et_edit_option), "没用过");
        Screens.tapText(root(vote), s(R.string.complete));
        // Complete finishes the vote editor at once; the vote then appears in the post's list.
        assertTrue(vote.isFinishing());
        until("the vote in the post", () -> Ui.shows(editor.findViewById(R.id.unscrollableListView_release_post), "用过吗"));
        TextView commit = ((NewCommonTitleBar) editor.findViewById(R.id.title_bar_release_post)).getRightView();
        Screens.tap(commit);
        // Committing without a title shows the title-count toast.
        waitToast(s(R.string.please_input_title_count_tip));
        Screens.type(editor.findViewById(R.id.et_release_post_title), "我的第一篇心得");
        Screens.type(content, "改过的内容");

        // Clears any friend list left by an earlier test before the friend picker opens.
        closeFriendLists();
        Screens.tap(editor.findViewById(R.id.layout_release_post_choice_friend));
        Activity friends = open(editor, ChooseFriendsFragment.class);
        View friendsBar = friends.findViewById(R.id.title_bar_choose_friends);
        Ui.wordsApart(friendsBar);
        Ui.readable((TextView) friendsBar.findViewById(R.id.tv_title_bar_right));
        Screens.tapText(friendsBar, s(R.string.search_bar_search));
        search(null, friends, "小雅");
        View found = friends.findViewById(R.id.friends_search_list);
        until("users found", () -> Ui.rowsShow(found, "小雅"));
        ShopFlows.tapRow(found, "小雅");
        // Choosing a found user finishes the picker and adds an @ mention of that user to the
        // content.
        assertTrue(friends.isFinishing());
        assertTrue(content.getText().toString().contains("@小雅"));

        Screens.tap(editor.findViewById(R.id.layout_release_post_choice_product));
        Activity products = open(editor, ChooseFilterProductFragment.class);
        // The product picker opens on its left tab, checked with chosenTab against the three tab
        // ids.
        ProductJobsTest.chosenTab(products, R.id.title_left_text, R.id.title_left_text, R.id.title_center_text, R.id.title_right_text);
        search(products, "兰蔻");
        android.widget.ListView choices = ((com.stay.pull.lib.PullToRefreshListView) products.findViewById(R.id.post_addlist)).getRefreshableView();
        until("products found", () -> Ui.rowsShow(choices, "兰蔻清滢柔肤水小样") && Ui.rowsShow(choices, "兰蔻菁纯面霜"));
        // The two products a finger chose on their names look chosen, the third not.
        Screens.finger(Ui.scrollTo(choices, "兰蔻小黑瓶精华肌底液"));
        Screens.finger(Ui.scrollTo(choices, "兰蔻菁纯面霜"));
        String unchosen = null;
        // The first name in the array is the unchosen product, so its ground is taken as the
        // reference for the other two.
        for (String name : new String[] {"兰蔻清滢柔肤水小样", "兰蔻小黑瓶精华肌底液", "兰蔻菁纯面霜"}) {
            View item = Ui.row(choices, name).findViewById(R.id.layout_productItem);
            assertTrue(name + "'s row holds its words", Ui.shows(item, name));
            assertEquals(name + " chosen", !name.equals("兰蔻清滢柔肤水小样"), item.isSelected());
            Screens.bringIntoWindow(item);
            Ui.readable((TextView) item.findViewById(R.id.tv_brief), (TextView) item.findViewById(R.id.tv_price));
            String ground = Ui.ground(products, item);
            if (unchosen == null) {
                unchosen = ground;
            } else {
                // Each chosen product's ground colour must differ from the unchosen row's.
                assertFalse(name + "'s ground #" + ground + " is the unchosen row's", ground.equals(unchosen));
            }
        }
        // Each tab's word opens what it names, and a chosen filter shows its mark in its list.
        View tabs = (View) products.findViewById(R.id.title_left_text).getParent();
        Screens.tapText(tabs, s(R.string.choose_tab_favourites));
        assertTrue("Favourites opens the favourites", products.findViewById(R.id.pinnedListView).isShown());
        ProductJobsTest.chosenTab(products, R.id.title_center_text, R.id.title_left_text, R.id.title_center_text, R.id.title_right_text);
        Screens.tapText(tabs, s(R.string.choose_product_find));
        assertTrue("Find products opens the search and filters", products.findViewById(R.id.choose_layout).isShown());
        ProductJobsTest.chosenTab(products, R.id.title_right_text, R.id.title_left_text, R.id.title_center_text, R.id.title_right_text);
        // Each filter tab: the first name is chosen, the second must stay unchosen.
        chooseFilter(products, R.id.tab_type_layout, R.id.type_list_right, "精华", "面霜");
        chooseFilter(products, R.id.tab_efficacy_layout, R.id.efficacy_list, "抗老", "保湿");
        chooseFilter(products, R.id.tab_brand_layout, R.id.brand_list, "兰蔻", "雅诗兰黛");
        Screens.tap(products.findViewById(R.id.choose_product_button));
        // The choose button finishes the product picker, carrying the chosen products back.
        assertTrue(products.isFinishing());

        Screens.tap(editor.findViewById(R.id.layout_release_post_choice_movie));
        // The video choice dialog's first item opens the native video picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity videos = open(editor, ChooseNativeVideoFragment.class);
        ProductJobsTest.chosenTab(videos, R.id.title_left_text, R.id.title_left_text, R.id.title_right_text);
        // A user with no favourite videos is told so
        until("the empty list's word", () -> Ui.shows(root(videos), s(R.string.choose_video_none)));
        Ui.readable((TextView) Screens.findText(root(videos), s(R.string.choose_video_none)));
        search(videos, "底妆");
        View videoList = videos.findViewById(R.id.listview_choose_video);
        until("videos found", () -> Ui.rowsShow(videoList, "三分钟快速底妆"));
        // a picked video shows the green mark on its picture, an unpicked one none
        String green = Integer.toHexString(videos.getColor(R.color.text_color_green));
        Screens.bringIntoWindow(Ui.row(videoList, "三分钟快速底妆").findViewById(R.id.layout_selectedStatus));
        // Before the tap, the video's status mark must not be green.
        assertFalse("an unpicked video's mark is green", green.equals(Ui.ground(videos, Ui.row(videoList, "三分钟快速底妆").findViewById(R.id.layout_selectedStatus))));
        Screens.tap(Ui.row(videoList, "三分钟快速底妆").findViewById(R.id.layout_videoItem));
        View mark = Ui.row(videoList, "三分钟快速底妆").findViewById(R.id.layout_selectedStatus);
        assertEquals("a picked video's mark", green, Ui.ground(videos, mark));
        Screens.tap(videos.findViewById(R.id.choose_video_button));
        assertTrue(videos.isFinishing());

        Screens.tap(editor.findViewById(R.id.layout_release_post_choice_post));
        Activity cite = open(editor, ChoosePostFragment.class);
        ProductJobsTest.chosenTab(cite, R.id.title_left_text, R.id.title_left_text, R.id.title_center_text, R.id.title_right_text);
        search(cite, "小黑瓶");
        View postList = cite.findViewById(R.id.list_choose_search_post);
        until("posts found", () -> Ui.rowsShow(postList, "小黑瓶一个月打卡"));
        // a picked post's row is framed in green, an unpicked one's not
        assertFalse("an unpicked post is framed", green.equals(corner(Ui.row(postList, "小黑瓶一个月打卡").findViewById(R.id.layout_post_info))));
        ShopFlows.tapRow(postList, "小黑瓶一个月打卡");
        assertEquals("a picked post's frame", green, corner(Ui.row(postList, "小黑瓶一个月打卡").findViewById(R.id.layout_post_info)));
        Screens.tap(cite.findViewById(R.id.choose_post_complete_button));
        assertTrue(cite.isFinishing());

        // The commit button read earlier from the title bar now saves the edit.
        Screens.tap(commit);
        waitToast(s(R.string.post_detail_push_edit_success));
        until("edited post", () -> Ui.rowsShow(root(post), "改过的内容"));
        assertTrue(Ui.rowsShow(root(post), "我的第一篇心得"));
        assertTrue(Ui.rowsShow(root(post), "@小雅"));
        JSONObject saved = server("beauty/post/" + PostDetailDataCache.getInstance().getPostId()).getJSONObject("post");
        assertEquals("我的第一篇心得", saved.getString("title"));
        // The content must contain the edited words and the mention written as [1002], the
        // mentioned user's id.
        assertTrue(saved.getString("content"), saved.getString("content").contains("改过的内容") && saved.getString("content").contains("[1002]"));
        assertEquals(1, saved.getJSONArray("pictures").length());
        assertEquals("用过吗", saved.getJSONArray("votes").getJSONObject(0).getString("title"));
        // The notified user is the mentioned one, id 1002.
        assertEquals(1002, saved.getJSONArray("notifyUsers").getJSONObject(0).getInt("userId"));
        // The two chosen products are saved in order: product 1 then product 2.
        assertEquals(1, saved.getJSONArray("products").getJSONObject(0).getInt("productId"));
        assertEquals(2, saved.getJSONArray("products").getJSONObject(1).getInt("productId"));
        // The chosen video comes from post 3, the cited post is post 1.
        assertEquals(3, saved.getJSONArray("videos").getJSONObject(0).getInt("sourcePostId"));
        assertEquals(1, saved.getJSONArray("postSubs").getJSONObject(0).getInt("subPostId"));
    }

    /**
     * In the product chooser: opens the filter tab, picks the name in its list (by the name's
     * own word, as the brand list's rows hold other words too), opens the tab again and checks
     * that the chosen name's row shows the readable chosen mark and the other name's row none.
     */
    private static void chooseFilter(Activity products, int tab, int list, String chosen, String other) throws Exception {
        // Opens the filter tab; the names list is then searched for the chosen name.
        Screens.tap(products.findViewById(tab));
        View names = products.findViewById(list);
        View name = Ui.scrollTo(names, l -> named(l, chosen));
        // Some lists take a tap on a clickable name, others react only to a finger on the name.
        if (name.isClickable()) Screens.tap(name); else Screens.finger(name);
        // The tab is tapped again to reopen its panel and read the chosen mark.
        Screens.tap(products.findViewById(tab));
        // The chosen mark sits in the name's row, the name view's parent.
        View row = (View) Ui.scrollTo(names, l -> named(l, chosen)).getParent();
        String mark = s(R.string.choose_filter_chosen);
        assertTrue(chosen + " shows the chosen mark", Ui.shows(row, mark));
        Ui.readable((TextView) Screens.findText(row, mark));
        assertFalse(other + " shows the chosen mark", Ui.shows((View) Ui.scrollTo(names, l -> named(l, other)).getParent(), mark));
        // the open panel covers the results under it, and its words read on it
        Ui.opaque((View) names.getParent());
        for (String word : Ui.texts((View) names.getParent())) {
            View shown = Screens.findText((View) names.getParent(), word);
            // Only words wholly in the window are checked for readability.
            if (ProductJobsTest.wholeInWindow(shown)) Ui.readable((TextView) shown);
        }
        // The last tap closes the panel before the next filter.
        Screens.tap(products.findViewById(tab));
    }

    /** The colour of a row's bottom right pixel, drawn alone (GraphicsMode NATIVE). */
    private static String corner(View row) {
        // Draws the row alone on its own bitmap, so nothing behind it changes the pixel.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(row.getWidth(), row.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        row.draw(new android.graphics.Canvas(drawn));
        // Integer.toHexString of the ARGB value, e.g. an opaque green gives "ff" followed by six
        // hex digits.
        return Integer.toHexString(drawn.getPixel(row.getWidth() - 1, row.getHeight() - 1));
    }

    /** The shown word (id title) under root that is the name. */
    private static View named(View root, String name) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText matches views whose text contains the words, ignoring case, so each
        // found view is checked for an exact, shown title.
        root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == R.id.title && ((TextView) v).getText().toString().equals(name) && v.isShown()) return v;
        }
        // Null tells scrollTo the name is not among the views yet, so it keeps scrolling.
        return null;
    }

    /** As search(icon, ...) from the word Search beside a picker's tabs, which all stand apart. */
    static void search(Activity picker, String word) throws Exception {
        // The tabs' parent row holds the Search word; its words must stand apart before it is
        // tapped.
        View tabs = (View) picker.findViewById(R.id.title_left_text).getParent();
        Ui.wordsApart(tabs);
        Screens.tapText(tabs, s(R.string.search_bar_search));
        search(null, picker, word);
    }

    /** Opens a picker's search with its search icon, types the word and taps the bar's Search. */
    static void search(View icon, Activity picker, String word) throws Exception {
        // With a null icon, the search bar is assumed already open.
        if (icon != null) Screens.tap(icon);
        // The picker's search bar; its edit text takes the word and its right view runs the
        // search.
        NewSearchBar bar = picker.findViewById(R.id.search_bar_product);
        Screens.type(bar.getEditText(), word);
        Screens.tap(bar.getRightView());
    }

    /** Pastes the link in the post editor's "video" dialog, as its last way of adding one. */
    static void pasteVideoLink(Activity editor, String link) throws Exception {
        Screens.tap(editor.findViewById(R.id.layout_release_post_choice_movie));
        // The fourth item of the video dialog is the paste-a-link option.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        AlertDialog paste = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's own view takes the typed link; the positive button sends it.
        Screens.type(shadowOf(paste).getView(), link);
        Screens.tap(paste.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void youkuAndTudouLinksComeBackAsVideosInThePost() throws Exception {
        Activity post = post1(beautyTab(newUser()));
        Screens.tap(post.findViewById(R.id.layout_comment));
        Screens.tapText(post.findViewById(R.id.comment_id), "Add picture");
        // The comment panel's Add picture opens the post editor.
        Activity editor = open(post, ReleasePostFragment.class);
        View items = editor.findViewById(R.id.unscrollableListView_release_post);
        // The first link is turned into a video titled in the list, and so is the second.
        pasteVideoLink(editor, "http://v.youku.com/v_show/id_XNzAwMDAwMDA.html");
        until("the Youku video", () -> Ui.shows(items, "画眉教程"));
        pasteVideoLink(editor, "http://www.tudou.com/programs/view/t4Bq2Lp8NsE/");
        until("the Tudou video", () -> Ui.shows(items, "三分钟眼线"));
        pasteVideoLink(editor, "http://video.example.org/v/1");
        // A link from an unsupported site shows the unsupported-link toast and adds nothing.
        waitToast(s(R.string.unsupport_this_video_url));
        // Only the two supported links became list items.
        assertEquals(2, ((ListView) items).getAdapter().getCount());
        // The width of the default small product image, so a video picture is known loaded once
        // its width differs.
        int blank = ((BitmapDrawable) editor.getDrawable(R.drawable.default_product_image_small)).getBitmap().getWidth();
        for (String title : new String[]{"画眉教程", "三分钟眼线"}) {
            ImageView picture = Ui.row(items, title).findViewById(R.id.img_release_post_video);
            until(title + "'s picture, not the default", () -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() != blank);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchPostsVideosProductsAndFollowUser() throws Exception {
        Activity a = beautyTab(newUser());
        Screens.tap(a.findViewById(R.id.layout_search));
        // The search screen shows popular keywords; tapping one runs a search for posts.
        Activity search = open(a, CompositeSearchFragment.class);
        until("popular keywords", () -> Ui.shows(root(search), "小黑瓶"));
        Screens.tapText(root(search), "小黑瓶");
        until("posts found", () -> Ui.shows(root(search), "小黑瓶一个月打卡"));
        // The four result tabs in order: friends, posts, products, videos.
        int[] tabs = {R.id.layout_property_friend, R.id.layout_property_post, R.id.layout_property_product, R.id.layout_property_video};
        // After the keyword search, the post tab is the chosen one among the four.
        ProductJobsTest.chosenTab(search, R.id.layout_property_post, tabs);
        Screens.tap(search.findViewById(R.id.layout_property_product));
        // Ui.frames is called after each tab switch before its results are read.
        Ui.frames(search);
        until("products found", () -> Ui.shows(root(search), "兰蔻小黑瓶精华肌底液"));
        ProductJobsTest.chosenTab(search, R.id.layout_property_product, tabs);

        NewSearchBar bar = search.findViewById(R.id.search_bar_composite_search);
        Screens.type(bar.getEditText(), "底妆");
        Ui.wordsApart(bar);
        Screens.tapText(bar, s(R.string.search_bar_search));
        Screens.tap(search.findViewById(R.id.layout_property_video));
        Ui.frames(search);
        until("videos found", () -> Ui.shows(root(search), "三分钟快速底妆"));

        // The clear word must be readable, then clearing empties the input and hides the clear
        // word.
        Ui.readable((TextView) bar.findViewById(R.id.tv_clear_word));
        Screens.tapText(bar, s(R.string.search_bar_clear));
        assertTrue(bar.getInputString().isEmpty() && !Ui.shows(bar, s(R.string.search_bar_clear)));
        Screens.type(bar.getEditText(), "小雅");
        Screens.tapText(bar, s(R.string.search_bar_search));
        Screens.tap(search.findViewById(R.id.layout_property_friend));
        Ui.frames(search);
        until("users found", () -> Ui.shows(root(search), "小雅"));
        Ui.readable(Ui.row(root(search), "小雅").findViewById(R.id.tv_user_name));
        // Tapping the found user's followed status follows them; the server's follow list then
        // includes them.
        Screens.tap(Ui.row(root(search), "小雅").findViewById(R.id.tv_followedStatus));
        until("followed", () -> server("beauty/user/follow?userId=" + myId()).getJSONArray("users").toString().contains("小雅"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createEditAndDeleteAlbum() throws Exception {
        Activity post = post1(beautyTab(newUser()));
        // Joining the post to an album opens a dialog with a reason field and a create-album
        // button.
        Screens.tap(post.findViewById(R.id.layout_join_to_album));
        until("album dialog", () -> windowWith(R.id.layout_create_album).isShown());
        Screens.type(windowWith(R.id.et_join_album_reason), "每天都在用");
        Screens.tap(windowWith(R.id.layout_create_album));
        Activity add = open(post, AddAlbumFragment.class);
        NewCommonTitleBar bar = add.findViewById(R.id.titlebar_add_album);
        Screens.tap(bar.getRightView());
        // Creating with no name shows the no-name toast.
        waitToast(s(R.string.create_album_not_input_name));
        // The name ends in the nano time mod 100000, at most five digits: a time ending 123456789
        // gives 56789.
        String name = "护肤收藏" + System.nanoTime() % 100000;
        Screens.type(add.findViewById(R.id.et_album_name), name);
        Screens.type(add.findViewById(R.id.et_album_desc), "好用的");
        Screens.tap(bar.getRightView());
        // Saving the album finishes the add screen and joins the post to it.
        until("joined", () -> add.isFinishing());
        // The account's first album must have the typed name and one item, with the typed reason.
        JSONObject album = server("beauty/member/albums?targetUserId=" + myId()).getJSONArray("albums").getJSONObject(0).getJSONObject("album");
        assertEquals(name, album.getString("name"));
        assertEquals(1, album.getInt("count"));
        assertEquals("每天都在用", server("album/items?albumId=" + album.getString("id")).getJSONArray("albumItems").getJSONObject(0).getString("collectReason"));

        // Another post joins the album the dialog lists, with its reason.
        JumpUtil.onJumpHandler(post, "post", "2");
        Activity post2 = open(post, PostDetailFragment.class);
        until("post 2", () -> Ui.rowsShow(root(post2), "颜色很正"));
        Screens.tap(post2.findViewById(R.id.layout_join_to_album));
        // The dialog this time lists the album made above.
        until("album dialog", () -> Ui.shows(windowWith(R.id.recyclerview_join_album), name));
        Screens.type(windowWith(R.id.et_join_album_reason), "想试试");
        // Clears earlier toasts so the latest toast is the album one.
        ShadowToast.reset();
        Screens.tapText(windowWith(R.id.recyclerview_join_album), name);
        until("joined", () -> server("album/items?albumId=" + album.getString("id")).getJSONArray("albumItems").toString().contains("想试试"));
        // The toast 'Added to album …', put in its window as the device shows it, reads dark on its white ground.
        until("the album toast", () -> ShadowToast.getLatestToast() != null);
        View toast = ShadowToast.getLatestToast().getView();
        // The toast's view is put in a window of its own for real layout, checked, then removed
        // again.
        android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        post2.getWindowManager().addView(toast, params);
        Ui.settle(50);
        Ui.readable((TextView) toast.findViewById(R.id.tv_toast_album_name));
        post2.getWindowManager().removeView(toast);

        // Jumps to the account's own profile, whose album tab shows the new album.
        JumpUtil.onJumpHandler(post, "userInfo", myId());
        Activity me = open(post, UserInfoFragment.class);
        until("my albums", () -> Ui.shows(root(me), name));
        tab(me, s(R.string.album));
        Screens.tapText(root(me), name);
        Activity detail = open(me, AlbumDetailFragment.class);
        until("album posts", () -> Ui.rowsShow(root(detail), "坚持用了一个月"));
        assertTrue(Ui.rowsShow(root(detail), "每天都在用"));
        // The bottom info layout opens the album editor for renaming.
        Screens.tap(detail.findViewById(R.id.layout_base_info_bottom));
        Activity modify = open(detail, AddAlbumFragment.class);
        Screens.type(modify.findViewById(R.id.et_album_name), name + "改");
        Screens.tap(((NewCommonTitleBar) modify.findViewById(R.id.titlebar_add_album)).getRightView());
        waitToast(s(R.string.modify_album_success));
        // The server keeps the new name with the change mark appended.
        assertEquals(name + "改", server("album/items?albumId=" + album.getString("id")).getJSONObject("album").getString("name"));

        // The same editor now deletes the album; the dialog's right button confirms.
        Screens.tap(detail.findViewById(R.id.layout_base_info_bottom));
        Activity delete = open(detail, AddAlbumFragment.class);
        Screens.tap(delete.findViewById(R.id.layout_delete_album));
        Screens.tap(lastWindow().findViewById(R.id.dialog_btn_right));
        waitToast(s(R.string.delete_album_success));
        // After deleting, the account holds no albums on the server.
        assertEquals(0, server("beauty/member/albums?targetUserId=" + myId()).getJSONArray("albums").length());
    }

    /** 小美's profile, opened from her avatar on post 1. */
    static Activity profileOfXiaomei(Activity post) throws Exception {
        // The post author's icon opens her profile.
        Screens.tap(post.findViewById(R.id.img_comment_item_user_icon));
        Activity profile = open(post, UserInfoFragment.class);
        until("profile", () -> Ui.shows(root(profile), "我的护肤清单"));
        return profile;
    }

    /** A friend list that an earlier test left open keeps its list; leaving it (onDestroyView) does this. */
    static void closeFriendLists() {
        // Clears the friend list cache, as leaving the list would.
        ChooseFriendsDataCache.getInstance().destory();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userProfileFollowAndFans() throws Exception {
        Activity profile = profileOfXiaomei(post1(beautyTab(newUser())));
        assertEquals("小美", ((TextView) profile.findViewById(R.id.tv_personal_center_user_name)).getText().toString());
        android.view.ViewGroup posts = profile.findViewById(R.id.recycler_publish);
        // Her published posts are loaded once the strip's first child holds a bitmap drawable.
        until("her posts' pictures", () -> posts.getChildCount() > 0
                && ((android.widget.ImageView) posts.getChildAt(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        TextView follow = profile.findViewById(R.id.tv_user_info_follow);
        // The follow button reads the follow word before the tap and the followed word after.
        assertEquals(s(R.string.post_detail_follow), follow.getText().toString());
        Ui.readable(follow);
        Screens.tap(follow);
        until("followed", () -> follow.getText().toString().equals(s(R.string.post_detail_followed)));
        closeFriendLists();
        Screens.tap(profile.findViewById(R.id.layout_user_info_fans));
        Activity list = open(profile, ChooseFriendsFragment.class);
        // The account's own nickname from the server, looked for among her fans.
        String me = server("beauty/user/index?userId=" + myId()).getJSONObject("user").getString("nickname");
        until("me among her fans", () -> Ui.rowsShow(root(list), me));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void followAnotherUsersAlbum() throws Exception {
        Activity profile = profileOfXiaomei(post1(beautyTab(newUser())));
        tab(profile, s(R.string.album));
        Screens.tapText(root(profile), "我的护肤清单");
        Activity album = open(profile, AlbumDetailFragment.class);
        until("album posts", () -> Ui.shows(root(album), "颜色很正"));
        TextView follow = album.findViewById(R.id.tv_album_follow);
        Ui.readable(follow);
        // The album's follow count before, e.g. 4, so the server's count for album 501 must be 5.
        int before = Integer.parseInt(((TextView) album.findViewById(R.id.tv_album_follow_count)).getText().toString());
        Screens.tap(follow);
        until("album followed", () -> follow.getText().toString().equals(s(R.string.post_detail_followed)));
        Ui.readable(follow);
        assertEquals(before + 1, server("album/items?albumId=501").getInt("collectCount"));
    }

    @Test
    public void myFollowsAndPostLists() throws Exception {
        Activity post = post1(beautyTab(newUser()));
        // Follows the author and comments on the post, so the follow and reply lists below each
        // hold something.
        Screens.tapText(post.findViewById(R.id.user_layout), "Follow");
        Screens.tap(post.findViewById(R.id.layout_comment));
        Screens.type(post.findViewById(R.id.et_commentText), "收藏了");
        Screens.tap(post.findViewById(R.id.btn_commit));
        waitToast(s(R.string.post_detail_push_comments_success));

        // A new MainActivity gives the footer with the account tab.
        MainActivity main = Screens.startApp();
        Screens.tap(main.findViewById(R.id.footer_layout_myAccount));
        Activity my = open(main, PersonalCenterFragment.class);
        // The follow count shows 1 once the account's data is loaded.
        until("one followed", () -> ((TextView) my.findViewById(R.id.tv_user_info_follow_count)).getText().toString().equals("1"));
        closeFriendLists();
        Screens.tap(my.findViewById(R.id.layout_user_info_follow));
        Activity follows = open(my, ChooseFriendsFragment.class);
        until("followed user", () -> Ui.shows(root(follows), "小美"));
        // The follows list has no Search in its title bar.
        assertFalse(Ui.shows(follows.findViewById(R.id.title_bar_choose_friends), s(R.string.search_bar_search)));

        // The reply jump opens the posts list with the replied-to posts.
        JumpUtil.onJumpHandler(my, "reply", "");
        Activity replied = open(my, ChoosePostFragment.class);
        until("replied post", () -> Ui.shows(root(replied), "小黑瓶一个月打卡"));
    }

    /** Follows the tag a tag page shows, with its title bar's follow button. */
    static void followTagPage(Activity tag) throws Exception {
        android.widget.ImageView follow = tag.findViewById(R.id.img_title_bar_right);
        // The page has loaded once the follow image has a drawable.
        until("tag page", () -> follow.getDrawable() != null);
        Screens.tap(follow);
        until("tag followed", () -> drawable(follow) == R.drawable.bg_has_follow);
    }

    @Test
    public void followedTopicsBrandsAndAlbums() throws Exception {
        Activity a = beautyTab(newUser());
        View list = page(a, BeautyGroupChoiceFragment.class).findViewById(R.id.sticky_head_list_view);
        // Follows the tag of each of the two posts, one tag page at a time.
        for (String post : new String[]{"坚持用了一个月", "两支都很日常"}) {
            Screens.tap(inRow(Ui.scrollTo(list, post), R.id.text_tag_name));
            followTagPage(Screens.follow(a));
        }
        Activity post = post1(a);
        // the tag stands where it was put on the photo, the middle: the photo is brought up first
        Screens.tapText(Ui.scrollTo(detailList(post), l -> {
            View tag = Screens.findText(l, "兰蔻");
            android.graphics.Rect shown = new android.graphics.Rect();
            return tag != null && tag.getGlobalVisibleRect(shown) && shown.height() == tag.getHeight() ? tag : null;
        }), "兰蔻");
        Activity brand = Screens.follow(post);
        followTagPage(brand);
        until("the brand's posts", () -> Ui.rowsShow(root(brand), "坚持用了一个月"));
        // Scrolls the detail list back to the top so the author's icon can be tapped.
        detailList(post).setSelection(0);
        Activity profile = profileOfXiaomei(post);
        tab(profile, s(R.string.album));
        Screens.tapText(root(profile), "我的护肤清单");
        Activity album = open(profile, AlbumDetailFragment.class);
        TextView followAlbum = album.findViewById(R.id.tv_album_follow);
        until("album", () -> Ui.shows(root(album), "颜色很正"));
        Screens.tap(followAlbum);
        until("album followed", () -> followAlbum.getText().toString().equals(s(R.string.post_detail_followed)));

        MainActivity main = Screens.startApp();
        Screens.tap(main.findViewById(R.id.footer_layout_myAccount));
        Activity my = open(main, PersonalCenterFragment.class);
        Screens.tap(my.findViewById(R.id.layout_follow_tags));
        Activity tags = open(my, FollowTagsFragment.class);
        // The followed topics, brands and albums lists each show what was followed above.
        until("followed topics", () -> Ui.shows(root(tags), "护肤") && Ui.shows(root(tags), "教程"));
        Screens.tap(my.findViewById(R.id.layout_follow_brands));
        Activity brands = open(my, FollowBrandsFragment.class);
        until("followed brands", () -> Ui.shows(root(brands), "兰蔻"));
        Screens.tap(my.findViewById(R.id.layout_follow_albums));
        Activity albums = open(my, FollowAlbumsListFragment.class);
        until("followed albums", () -> Ui.shows(root(albums), "我的护肤清单"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myPublishedPosts() throws Exception {
        MainActivity main = Screens.startApp();
        // Logs in the default account, whose posts are listed in its own posts.
        Account.logIn(main);
        JumpUtil.onJumpHandler(main, "myPost", "");
        Activity mine = open(main, ChoosePostFragment.class);
        until("my posts", () -> Ui.rowsShow(root(mine), "小黑瓶一个月打卡"));
        assertTrue(Ui.rowsShow(root(mine), "三分钟快速底妆"));
        Ui.wordsApart(mine.findViewById(R.id.title_left_text), mine.findViewById(R.id.title_center_text), mine.findViewById(R.id.title_right_text));
        // Browsing own posts offers no search word.
        assertFalse("browsing has no search", Ui.shows(root(mine), s(R.string.search_bar_search)));
    }

    @Test
    public void videoTagPage() throws Exception {
        Activity a = beautyTab(Screens.startApp());
        tab(a, s(R.string.beauty_group_course));
        View course = page(a, BeautyGroupCourseFragment.class);
        // The course row's tag name opens the tag's video page.
        Screens.tap(Ui.row(course, "面霜的量怎么取").findViewById(R.id.text_tag_name));
        Activity tag = open(a, BeautyGroupCourseFragment.class);
        until("the tag's videos", () -> Ui.rowsShow(root(tag), "精华正确用法"));
        // The page's title is the tag's name.
        assertEquals("教程", ((TextView) tag.findViewById(R.id.tv_title_bar_title)).getText().toString());
        assertTrue(Ui.rowsShow(root(tag), "面霜的量怎么取"));
    }

    /**
     * In the default window: Next with nothing recorded, then a take recorded by holding the
     * button, trimmed, given a cover, played from the edit screen, given a tag and two bought products
     * from its rows' words, and published. Robolectric's
     * TextureView gets no surface, so the test hands the preview one, and its player and metadata
     * reader learn the recorded file's length and size from ffprobe.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordTrimCoverPlayAndPublishAShortVideo() throws Exception {
        MainActivity home = Screens.startApp();
        Account.logIn(home, "13800000030", Account.PASSWORD); // a buyer, so the product picker offers what was bought
        Activity a = beautyTab(home);
        putShareAppsOnDevice();
        Screens.tap(a.findViewById(R.id.layout_beauty_take_photo));
        Activity main = open(a, PostPublishMainFragment.class);
        // Registers a back camera at index 0 facing 90 degrees, so the recorder can open it.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.orientation = 90;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        tab(main, s(R.string.release_tab_video));
        // Next with nothing recorded: the edit screen finds no video.
        Screens.tap(main.findViewById(R.id.tv_next));
        // Next with nothing recorded opens the video screen, which shows the no-video toast.
        open(main, PostPublishVideoProcessFragment.class);
        waitToast(s(R.string.record_camera_import_video_exists));

        View record = main.findViewById(R.id.btn_take_video);
        Screens.bringIntoWindow(record);
        long t = android.os.SystemClock.uptimeMillis();
        // Presses the record button at (5, 5); it is held until the up event below.
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The recorder times the take by the wall clock, so the button is held for four real seconds.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 4000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.tap(main.findViewById(R.id.tv_next));
        Activity process = open(main, PostPublishVideoProcessFragment.class);
        // The recorded file's path is the argument passed to the video screen.
        String recorded = Screens.shown(process).getArguments().getString("videoPath");
        double[] video = probe(recorded);
        // The recording must last at least 3.9 seconds of the four held.
        assertTrue("recorded " + video[0] + " s", video[0] >= 3.9);
        playable(recorded, video);
        com.tordevan.base.ui.VideoViewTouch preview = process.findViewById(R.id.preview);
        // Hands the preview a surface of 360x360, since the view gets none otherwise.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), 360, 360);

        // Trim: the end handle dragged back to three seconds.
        View frame = ((com.tordevan.base.ui.VideoSelectionView) process.findViewById(R.id.video_selection_view)).mVideoSelection;
        until("the clip's frames", () -> frame.getWidth() > 0);
        Screens.bringIntoWindow(frame);
        float w = frame.getWidth();
        // Drags the end handle to three seconds: with a 400 px frame and a 4.0 s take, from 396 to
        // 400 x 3000 / 4000 = 300.
        drag(frame, w - 4, w * 3000f / (float) (video[0] * 1000));

        // Cover: a finger on the fifth frame of the strip; the mark moves from Clip to Cover.
        View clipMark = process.findViewById(R.id.image_indicator_clipping), coverMark = process.findViewById(R.id.image_indicator_cover);
        // The Clip tab has the mark first; the Cover tab takes it after its tap.
        assertTrue("the Clip tab shows no mark", marked(clipMark) && !coverMark.isShown());
        Screens.tap(process.findViewById(R.id.layout_cover));
        assertTrue("the mark did not move to Cover", marked(coverMark) && !clipMark.isShown());
        android.view.ViewGroup covers = process.findViewById(R.id.layout_cover_list);
        // Waits for at least five cover frames, the fifth one with a drawable.
        until("cover frames", () -> covers.getChildCount() > 4 && ((android.widget.ImageView) covers.getChildAt(4)).getDrawable() != null);
        Screens.bringIntoWindow(covers);
        View fifth = covers.getChildAt(4);
        // A drag that starts and ends at the fifth frame's centre picks it as the cover.
        drag(covers, fifth.getLeft() + fifth.getWidth() / 2f, fifth.getLeft() + fifth.getWidth() / 2f);
        // The strip's frames, as ffmpeg wrote them (publishing clears them): the pick is one past the first.
        java.util.List<byte[]> frames = new java.util.ArrayList<>();
        // Reads every frame file but the strip's last child, to compare with the uploaded cover.
        for (int i = 0; i < covers.getChildCount() - 1; i++) {
            frames.add(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(((com.tordevan.base.ui.VideoThumbImageView) covers.getChildAt(i)).getThumbPath())));
        }

        // Sound starts on (red mark); switched off, its mark turns grey and the clip goes out silent.
        View sound = process.findViewById(R.id.image_indicator_sound);
        assertTrue("the sound switch shows no mark for on", marked(sound));
        Screens.tap(process.findViewById(R.id.layout_sound));
        // Switched off, the sound mark keeps its size but is no longer in the brand red.
        assertTrue("the sound switch looks the same off", sound.getHeight() > 0 && !marked(sound));

        Screens.tap(process.findViewById(R.id.tv_next));
        Activity edit = open(process, PostPublishVideoEditFragment.class);
        String trimmed = Screens.shown(edit).getArguments().getString("videoPath");
        double seconds = probe(trimmed)[0];
        // The recording must have a sound stream and the trimmed clip none.
        assertTrue("the sound switched off was kept (or the recording had none)", sounds(recorded) && !sounds(trimmed));
        // Trimmed to about three seconds, between 2.5 and 3.5.
        assertTrue("trimmed to " + seconds + " s", seconds > 2.5 && seconds < 3.5);
        // 501 characters are typed to check the count-down is readable, then the field is emptied
        // again.
        Screens.type(edit.findViewById(R.id.edit_post_content), "a".repeat(501));
        Ui.readable(edit.findViewById(R.id.text_content_count_down));
        Screens.type(edit.findViewById(R.id.edit_post_content), "");
        // The trimmed clip's bytes, compared later with what the server keeps.
        byte[] clip = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(trimmed));

        Screens.tap(edit.findViewById(R.id.layout_cover));
        Activity player = open(edit, VideoPlayerFragment.class);
        android.widget.VideoView view = (android.widget.VideoView) ((android.view.ViewGroup) player.findViewById(R.id.VDVideoView)).getChildAt(0);
        // The player screen plays the trimmed file.
        assertEquals(trimmed, shadowOf(view).getVideoPath());
        player.onBackPressed();
        Ui.settle(200);

        // The tags row and the linked products' row show a word and an icon, and open their pickers from the word.
        ImageView tagIcon = edit.findViewById(R.id.image_tags_icon), productIcon = edit.findViewById(R.id.image_connected_product_icon);
        // Before anything is added, each row shows its n icon; after the pick, the s icon.
        assertTrue("the tags row's icon", tagIcon.getDrawable() != null && drawable(tagIcon) == R.drawable.icon_post_publish_tag_n);
        assertTrue("the products row's icon", productIcon.getDrawable() != null && drawable(productIcon) == R.drawable.icon_post_publish_product_n);
        Ui.readable(edit.findViewById(R.id.text_tags), edit.findViewById(R.id.text_connected_product));
        Screens.tapText(root(edit), s(R.string.release_add_tags));
        Activity tags = open(edit, PictureTagEditFragment.class);
        Screens.type(tags.findViewById(R.id.layout_brand).findViewById(R.id.tv_text), "兰蔻");
        until("brands found", () -> Ui.shows(tags.findViewById(R.id.gv_content), "兰蔻"));
        Screens.tap(inRow(Screens.findText(tags.findViewById(R.id.gv_content), "兰蔻"), R.id.layoutOfTagItem));
        Screens.tap(tags.findViewById(R.id.tv_comfirm));
        until("the tag in its row", () -> Ui.shows(edit.findViewById(R.id.layout_tags), "兰蔻"));
        assertEquals(R.drawable.icon_post_publish_tag_s, drawable(tagIcon));
        Screens.tapText(root(edit), s(R.string.release_connected_product));
        // Links one bought product, then a second from the count row.
        linkBought(edit, "雅诗兰黛特润修护精华露");
        assertEquals(R.drawable.icon_post_publish_product_s, drawable(productIcon));
        // Two bought products, so the post is no review of one and opens as a post.
        Screens.tapText(root(edit), String.format(s(R.string.release_connected_product_num), 1));
        linkBought(edit, "兰蔻菁纯面霜");

        // The ids given twice are toggled twice, ending as they began.
        toggle(edit, R.id.image_wechat, R.id.image_qqspace, R.id.image_sina, R.id.image_meipai, R.id.image_qqspace, R.id.image_meipai);
        Screens.tap(edit.findViewById(R.id.text_release));
        waitToast(s(R.string.release_success));
        // The post detail it starts shares to Weibo only.
        sharesTo(com.tordevan.base.ui.FragmentSwitcher.getInstance().getNextFragment(), "sina");
        Activity page = open(edit, PostDetailFragment.class);
        // The newest post of the account is the first in its published list.
        int id = server("beauty/user/post/publish?pageSize=50&page=1&userId=" + myId()).getJSONArray("posts").getJSONObject(0).getInt("postId");
        JSONObject post = server("beauty/post/" + id).getJSONObject("post");
        assertEquals("SHORT_VIDEO", post.getString("showType"));
        assertTrue(post.getJSONArray("tags").toString(), post.getJSONArray("tags").toString().contains("兰蔻"));
        // The linked products keep their order: 3 then 2.
        assertEquals(3, post.getJSONArray("products").getJSONObject(0).getInt("productId"));
        assertEquals(2, post.getJSONArray("products").getJSONObject(1).getInt("productId"));
        assertTrue(java.util.Arrays.equals(clip, served(post.getJSONArray("videos").getJSONObject(0).getJSONObject("video").getString("key"))));
        // The cover went up through the OSS stand-in: the server serves it under the name the post holds.
        byte[] held = served(post.getJSONArray("pictures").getJSONObject(0).getString("pictureUrl"));
        // The uploaded cover must be one of the read frames, though not the first.
        assertTrue("the cover as uploaded", !java.util.Arrays.equals(held, frames.get(0)) && frames.stream().anyMatch(f -> java.util.Arrays.equals(f, held)));
        // On the post's page, until its player is prepared (here it gets no surface), the served cover lies over it in its square.
        android.view.ViewGroup box = page.findViewById(R.id.video_layout);
        until("the cover", () -> box.getChildCount() == 2 && ((ImageView) box.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
        android.graphics.Rect square = new android.graphics.Rect(), playing = new android.graphics.Rect(), cover = new android.graphics.Rect();
        // Single & runs all three getGlobalVisibleRect calls, so each rect is filled even if one
        // returns false.
        boolean seen = box.getGlobalVisibleRect(square) & box.getChildAt(0).getGlobalVisibleRect(playing) & box.getChildAt(1).getGlobalVisibleRect(cover);
        // The cover must lie over the player, both filling the box's square.
        assertTrue("the cover at " + cover + " is not over the player at " + playing + " in " + square, seen && cover.equals(square) && playing.equals(square) && box.getChildAt(1).isShown());
        // The shown cover's mean brightness must be within 6 of the served picture's.
        assertEquals("the cover shows the served picture", mean(android.graphics.BitmapFactory.decodeByteArray(held, 0, held.length)), mean(((BitmapDrawable) ((ImageView) box.getChildAt(1)).getDrawable()).getBitmap()), 6);
        // The page's points rise and fade for 2.5 s; an animation cut off by the test's end would stall the next test's.
        until("the points gone", () -> windows().stream().noneMatch(v -> v.findViewById(R.id.tv_pay_point) != null));
        page.finish();
    }

    /** Whether the video file has a sound stream, as ffprobe reads it. */
    private static boolean sounds(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of", "csv=p=0", path).start();
        // ffprobe prints an index line per sound stream, so empty output means no sound.
        return new String(p.getInputStream().readAllBytes()).trim().length() > 0;
    }

    /** The picture's mean brightness (red, green and blue together, 0-255). */
    private static double mean(android.graphics.Bitmap b) {
        long sum = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int c = b.getPixel(x, y);
                sum += android.graphics.Color.red(c) + android.graphics.Color.green(c) + android.graphics.Color.blue(c);
            }
        }
        // Example: a 2x1 picture, one pixel white and one black, sums 765 over 6 values, giving
        // 127.5.
        return sum / (3.0 * b.getWidth() * b.getHeight());
    }

    /** A portrait video in the camera folder, listed in the publisher's album and picked there, is cropped square by ffmpeg. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropAVideoPickedInTheAlbum() throws Exception {
        // A 240x320 video at 25 frames a second, lasting two seconds.
        Activity main = pickAlbumVideo(beautyTab(newUser()), "VID_0001.mp4", "240x320", 25, 2);
        com.tordevan.base.ui.VideoViewTouch preview = main.findViewById(R.id.videoView_preview);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), 360, 360);
        // The preview reads the video's width once it has a surface.
        until("the video's preview", () -> preview.getVideoWidth() == 240);

        Screens.tap(main.findViewById(R.id.tv_next));
        Activity process = open(main, PostPublishVideoProcessFragment.class);
        double[] cropped = probe(Screens.shown(process).getArguments().getString("videoPath"));
        // Cropped square to its width: 240x240, still longer than 1.5 s.
        assertEquals(240, cropped[1], 0);
        assertEquals(240, cropped[2], 0);
        assertTrue("cropped to " + cropped[0] + " s", cropped[0] > 1.5);
    }

    /**
     * Makes a test-pattern video in the camera folder, the newest item so the album opens on its preview, then opens the
     * publisher's album from the beauty tab and picks the video there. Returns the album's screen.
     */
    static Activity pickAlbumVideo(Activity beauty, String name, String size, int rate, int seconds) throws Exception {
        putPhotoOnDevice();
        // The video is written into the device's camera folder, where the album looks.
        String clip = com.common.util.FileUtils.getInst().getSystemPhotoPath() + "/" + name;
        // ffmpeg makes a test pattern video; exit code 0 means it was written.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=" + rate + ":duration=" + seconds,
                "-pix_fmt", "yuv420p", clip).start().waitFor());
        // Marked five seconds in the future so it sorts newest in the album.
        new java.io.File(clip).setLastModified(System.currentTimeMillis() + 5000);
        playable(clip, probe(clip));
        // Registers the video's length in milliseconds: 2 seconds gives 2000.
        Photos.sVideos.put(clip, seconds * 1000L);
        Screens.tap(beauty.findViewById(R.id.layout_beauty_take_photo));
        Activity main = open(beauty, PostPublishMainFragment.class);
        android.widget.GridView grid = main.findViewById(R.id.grid_dir_photos);
        // The album's length label: 2 seconds gives "0:02".
        String length = String.format("0:%02d", seconds);
        until("the album's video", () -> Ui.shows(grid, length));
        View video = (View) Screens.findText(grid, length).getParent();
        Screens.bringIntoWindow(video);
        // Picks the video at its child's index in the grid.
        grid.performItemClick(video, grid.indexOfChild(video), 0);
        return main;
    }

    /** Duration (s), width and height of a video file, as ffprobe reads them. */
    static double[] probe(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=noprint_wrappers=1:nokey=1", path).start();
        // ffprobe prints width, height, then duration, one per line.
        String[] out = new String(p.getInputStream().readAllBytes()).trim().split("\\s+");
        assertEquals(0, p.waitFor());
        // Reordered to {duration, width, height}: "240 320 2.0" gives {2.0, 240, 320}.
        return new double[] {Double.parseDouble(out[2]), Double.parseDouble(out[0]), Double.parseDouble(out[1])};
    }

    /** What Robolectric's player and metadata reader report for the file: the real file's length and size. */
    static void playable(String path, double[] video) {
        // The player reports the file's length in milliseconds: 4.02 s gives 4020.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (video[0] * 1000), 0));
        // Each player created sets its video width and height to the file's.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            org.robolectric.util.ReflectionHelpers.setField(shadow, "videoWidth", (int) video[1]);
            org.robolectric.util.ReflectionHelpers.setField(shadow, "videoHeight", (int) video[2]);
        });
        // The metadata reader reports the same width and height for the path.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf((int) video[1]));
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf((int) video[2]));
    }

    /** A finger put down at x (halfway up the view), moved to x2 and lifted. */
    private static void drag(View view, float x, float x2) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        // Drags at half the view's height.
        float y = view.getHeight() / 2f;
        // Down at x, move to x2 100 ms later, up 200 ms after the down.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x2, y, 0));
        Ui.settle(100);
    }

    /** The bytes the stand-in server serves for an uploaded name. */
    private static byte[] served(String name) throws Exception {
        // The file is read from the server's img path followed by the name.
        try (java.io.InputStream in = new java.net.URL(com.tordevan.testing.StubServerProcess.start() + "img/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linkABoughtProductToAPost() throws Exception {
        MainActivity home = Screens.startApp();
        Account.logIn(home, "13800000030", Account.PASSWORD);
        Activity edit = photoToEditScreen(publisher(beautyTab(home)));
        Screens.tap(edit.findViewById(R.id.layout_connected_product));
        // The picker's search button shows with its word; tapped, it opens the search, whose word narrows the picker.
        Activity pick = open(edit, PostPublishSearchProductFragment.class);
        // The picker shows bought products not yet reviewed.
        until("bought, not yet reviewed", () -> Ui.shows(root(pick), "兰蔻菁纯面霜"));
        View bar = pick.findViewById(R.id.ralated_product_title_search_bar);
        assertTrue("the search button shows", bar.findViewById(R.id.img_search_bar_right).isShown());
        Ui.wordsApart(bar);
        Ui.readable((TextView) Screens.findText(bar, s(R.string.search_bar_search)));
        Screens.tapText(bar, s(R.string.search_bar_search));
        Activity find = open(pick, com.tordevan.base.ui.NewCommonSearchFragment.class);
        EditText box = find.findViewById(R.id.et_common_search);
        Screens.type(box, "修护");
        // Runs the search as the keyboard's search key would.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The search narrows the picker: the matching product shows and the other is gone.
        until("found", () -> Ui.shows(root(pick), "雅诗兰黛特润修护精华露") && !Ui.shows(root(pick), "兰蔻菁纯面霜"));
        pick.finish();
        Screens.tap(edit.findViewById(R.id.layout_connected_product));
        linkBought(edit, "雅诗兰黛特润修护精华露");
        // The count of linked products is coloured, and only the count.
        android.text.Spanned linked = (android.text.Spanned) ((TextView) edit.findViewById(R.id.text_connected_product)).getText();
        // The linked row reads the number format with 1.
        assertEquals("the linked products' row", String.format(s(R.string.release_connected_product_num), 1), linked.toString());
        android.text.style.ForegroundColorSpan[] coloured = linked.getSpans(0, linked.length(), android.text.style.ForegroundColorSpan.class);
        // Exactly one colour span, covering only the count "1".
        assertEquals("colour spans in \"" + linked + "\"", 1, coloured.length);
        assertEquals("the coloured letters of \"" + linked + "\"", "1", linked.subSequence(linked.getSpanStart(coloured[0]), linked.getSpanEnd(coloured[0])).toString());
        Screens.type(edit.findViewById(R.id.edit_post_content), "修护精华用完一瓶了");
        Screens.tap(edit.findViewById(R.id.text_release));
        // Publishing a review opens the web page with the share success title.
        Activity done = open(edit, WebViewFragment.class);
        assertTrue(Ui.shows(root(done), s(R.string.order_confirmation_share_success_title)));
        // the page offers itself for sharing as its script does, through the bridge's interface
        Object page = shadowOf((android.webkit.WebView) done.findViewById(R.id.webview)).getJavascriptInterface("WVJBInterface");
        java.lang.reflect.Method receive = page.getClass().getMethod("receive", String.class, String.class, String.class);
        // setAccessible lets the call go through even if the interface's class is not public.
        receive.setAccessible(true);
        // Calls receive as the page's script would, asking for a share page.
        receive.invoke(page, "", "{\"callType\":\"needSharePage\",\"params\":{\"shareTitle\":\"t\",\"shareContent\":\"c\",\"sharePic\":\"\",\"shareUrl\":\"http://x/\"}}", "");
        Ui.settle(200);
        Ui.wordsApart(done.findViewById(R.id.title_bar_web_view));
        // The title bar's more item opens the share screen.
        Screens.tapText(done.findViewById(R.id.title_bar_web_view), s(R.string.post_detail_more_item2));
        open(done, ShareEntryModuleActivity.class);
        org.json.JSONArray posts = server("beauty/user/post/publish?pageSize=50&page=1&userId=1030").getJSONArray("posts");
        // Scans the published posts for the typed content; the review must count as a real buy.
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("content").equals("修护精华用完一瓶了")) {
                assertEquals(1, posts.getJSONObject(i).getInt("realBuy"));
                return;
            }
        }
        // Reached only when no published post holds the typed content.
        throw new AssertionError("the review was not published");
    }

    @Test
    public void productPickerTurnedShowsItsProductsAgain() throws Exception {
        MainActivity main = Screens.startApp();
        Account.logIn(main, "13800000030", Account.PASSWORD);
        // Opens order 1 and its review screen.
        Activity detail = ReviewJobsTest.showOrder1(main);
        Screens.tapText((View) detail.findViewById(R.id.btn_commit).getParent(), "Add picture");
        Activity edit = open(detail, CommentEditFragment.class);
        Screens.tap(edit.findViewById(R.id.layout_pickProduct));
        Activity pick = open(edit, PickProductFragment.class);
        until("bought products", () -> Ui.shows(root(pick), "兰蔻菁纯面霜"));
        // The device turns: Android makes the screen again, its pages from what it saved.
        Activity turned = Screens.turn(pick);
        until("bought products on the turned screen", () -> Ui.shows(root(turned), "兰蔻菁纯面霜"));
    }

    @Test
    public void likingWithoutLoggingInOpensLogIn() throws Exception {
        MainActivity main = Screens.startApp();
        // Clears the login, so tapping like opens the login screen.
        PersonalCenterFragment.clearLoginInfo(main);
        Activity a = beautyTab(main);
        View choice = page(a, BeautyGroupChoiceFragment.class);
        Screens.tap(inRow(Ui.scrollTo(choice.findViewById(R.id.sticky_head_list_view), "下周开始申请。"), R.id.layout_praise));
        Activity login = open(a, LoginFragment.class);
        assertNotNull(login.findViewById(R.id.et_login_input_account));
    }
}
