/*
 * Runs the app's video and live-show screens end to end under Robolectric, with real touches,
 * layout checks and the stub server's records. Each test starts the app through Screens.startApp,
 * or through Account.newUser, which first registers and logs in a new account. It then walks from
 * the home or beauty tab to the screen under test. It waits on shown text before acting, and
 * afterwards checks both the views and the server's JSON. The static helpers liveShows,
 * courseVideo, slideHeader, framesShown and videoProducts hold shared walks and checks. liveShows,
 * courseVideo and videoProducts are not private.
 */
package com.tordevan;

import static com.tordevan.CommunitySteps.*;
import static com.tordevan.testing.Account.newUser;
import static com.tordevan.testing.Ui.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevan.base.JumpUtil;
import com.tordevan.base.ui.NewSearchBar;
import com.tordevan.testing.Account;
import com.tordevan.testing.Screens;
import com.tordevan.testing.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Video detail, the third-party video page and the live shows, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * JUnit runs this after every test, including one that failed, so requests a test left running
     * are finished before the next test starts the app again.
     */
    @After
    public void finishRequestsInFlight() throws Exception {
        Ui.finishRequests();
    }

    /** The live-show home, from the home screen's "live" menu. */
    static Activity liveShows(MainActivity main) throws Exception {
        // Screens.tap asserts that its view is shown, enabled and sized, so the test waits until
        // the menu item exists before tapping it.
        until("home menu", () -> main.findViewById(R.id.layout_live) != null);
        Screens.tap(main.findViewById(R.id.layout_live));
        Activity live = open(main, LiveFragment.class);
        // The product name is a row the live-show home loads. Returning only once it shows means
        // callers find the list filled.
        until("live products", () -> Ui.shows(root(live), "兰蔻小黑瓶精华肌底液"));
        return live;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoDetailCollectAndComment() throws Exception {
        // The account is new, with a random mobile number, so its collection starts with nothing
        // in it. The check below for exactly one collected post depends on that.
        Activity video = courseVideo(newUser());
        Ui.scrollTo(detailList(video), "兰蔻菁纯面霜");
        videoProducts(Ui.scrollTo(detailList(video), list -> list.findViewById(R.id.viewpager_product)));
        Ui.scrollTo(detailList(video), "精华正确用法");

        // The checks run on the bottom bar before Collect is tapped, so they see the bar as it
        // first shows.
        Ui.wordsApart(video.findViewById(R.id.layout_bottom_tool_bar));
        Ui.readable((android.widget.TextView) video.findViewById(R.id.tv_join_to_album));
        Screens.tapText(video.findViewById(R.id.layout_bottom_tool_bar), "Collect");
        until("collected", () -> server("beauty/user/video/collect?userId=" + myId()).getJSONArray("posts").length() == 1);

        Screens.tap(video.findViewById(R.id.layout_comment));
        Ui.wordsApart(video.findViewById(R.id.comment_id));
        // The nanoTime suffix makes each run's comment unique, so the later checks cannot match a
        // comment an earlier run posted.
        String text = "学到了" + System.nanoTime();
        Screens.type(video.findViewById(R.id.et_commentText), text);
        Screens.tap(video.findViewById(R.id.btn_commit));
        until("comment shown", () -> Ui.rowsShow(root(video), text));
        assertTrue(server("beauty/comments/6?pageNo=1&pageSize=50").getJSONArray("comments").toString().contains(text));

        // Buyers' photos of the video's product stand side by side: a review published as a post, then a plain review.
        android.widget.GridView rows = detailList(video);
        // The position of the row holding the first review picture is selected, which scrolls that
        // row into view before the strip inside it is measured.
        rows.setSelection(rows.getPositionForView(Ui.scrollTo(rows, list -> list.findViewById(R.id.iv_picture))));
        Ui.settle(100);
        android.support.v7.widget.RecyclerView strip = (android.support.v7.widget.RecyclerView) ancestor(rows.findViewById(R.id.iv_picture), R.id.recyclerView);
        // The adapter may fill after the row shows, so the wait is on its item count rather than
        // on the child views.
        until("two related reviews", () -> strip.getAdapter().getItemCount() >= 2);
        assertTrue("the second review's picture is laid out beside the first", strip.getChildCount() >= 2);
        View review = strip.getChildAt(0).findViewById(R.id.iv_picture), plain = strip.getChildAt(1).findViewById(R.id.iv_picture);
        android.graphics.Rect first = new android.graphics.Rect(), second = new android.graphics.Rect();
        // getGlobalVisibleRect reports whether any part shows. Comparing each width with the
        // view's own width rules out clipping. The same top and second.left >= first.right mean
        // the two sit in one line without overlap: for example, a first picture at 0..180 and a
        // second at 190..370 pass.
        assertTrue("the two reviews' pictures stand whole side by side: " + first + " " + second, review.getGlobalVisibleRect(first) && plain.getGlobalVisibleRect(second)
                && first.width() == review.getWidth() && second.width() == plain.getWidth() && first.top == second.top && second.left >= first.right);
        // The plain review, touched, opens nothing; the published one opens its post, which names the reviewed product.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes one recorded intent per call. Looping until both queues
        // answer null drops everything started earlier, so the peek below sees only what the plain
        // review's touch starts.
        while (shadowOf(video).getNextStartedActivity() != null || shadowOf(app).getNextStartedActivity() != null) {
            // screens started before are left behind
        }
        // Screens.finger sends a real down and up through the root view, unlike tap's
        // performClick. The window's hit testing therefore decides which view gets the touch.
        Screens.finger(plain);
        // peekNextStartedActivity leaves the queue unchanged, so this check does not consume an
        // intent.
        assertTrue("a plain review opens nothing", shadowOf(video).peekNextStartedActivity() == null && shadowOf(app).peekNextStartedActivity() == null);
        // The touch on the published review must start the post screen that open looks for next.
        Screens.finger(review);
        Activity post = open(video, PostDetailFragment.class);
        until("the review's post", () -> Ui.rowsShow(root(post), "小雅"));
        Ui.scrollTo(detailList(post), "兰蔻菁纯面霜");
    }

    /** The course video's detail screen, from the beauty tab's course list. */
    static Activity courseVideo(MainActivity main) throws Exception {
        Activity a = beautyTab(main);
        tab(a, s(R.string.beauty_group_course));
        // This course title is a row the course page lists. Tapping it is what starts the video
        // detail screen.
        Screens.tapText(page(a, BeautyGroupCourseFragment.class), "面霜的量怎么取");
        Activity video = open(a, VideoDetailFragment.class);
        until("video detail", () -> Ui.shows(root(video), "黄豆大小就够。"));
        return video;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoStoppedThenPausedOrPlayed() throws Exception {
        // No account is logged in here, since stop, pause and play need no user.
        Activity video = courseVideo(Screens.startApp());
        View row = Ui.scrollTo(detailList(video), list -> list.findViewById(R.id.btnStop));
        // The video's row counts its replies as the server does.
        assertEquals(String.valueOf(server("beauty/post/6").getJSONObject("post").getInt("comment")),
                ((TextView) inRow(row, R.id.tv_commentCount)).getText().toString());
        Screens.tapText(row, "Stop");
        Screens.tapText(detailList(video), "Pause");
        Screens.tap(detailList(video).findViewById(R.id.btnPlayUrl));
        // After Stop then Pause, tapping play must leave the button's image on player_play.
        assertEquals("nothing plays, so the button still offers play", R.drawable.player_play, drawable(detailList(video).findViewById(R.id.btnPlayUrl)));
    }

    /** A 40 s video from the album, longer than the 15 s the trim strip spans: the frames scrolled into view are shown. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longVideoTrimStripShowsItsScrolledFrames() throws Exception {
        Activity main = CommunityJobsTest.pickAlbumVideo(beautyTab(newUser()), "VID_0002.mp4", "240x240", 5, 40);
        Screens.tap(main.findViewById(R.id.tv_next));
        Activity process = open(main, PostPublishVideoProcessFragment.class);
        // The path the process screen was given in its "videoPath" argument is probed and checked
        // as playable before its frames are tested.
        String picked = Screens.shown(process).getArguments().getString("videoPath");
        CommunityJobsTest.playable(picked, CommunityJobsTest.probe(picked));
        com.tordevan.base.ui.VideoViewTouch preview = process.findViewById(R.id.preview);
        // The listener is called directly with a fresh SurfaceTexture of 360 by 360, as the system
        // calls it once a surface is ready, so the preview starts drawing.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(false), 360, 360);
        // The selection view's first child is the horizontal scroll view, and that view's first
        // child is the row of frame tiles.
        android.widget.HorizontalScrollView strip = (android.widget.HorizontalScrollView) ((ViewGroup) process.findViewById(R.id.video_selection_view)).getChildAt(0);
        ViewGroup tiles = (ViewGroup) strip.getChildAt(0);
        // The wait needs a laid-out width. With width 0 and scroll 0, no tile after the first
        // overlaps the window, so framesShown would return true with nothing checked.
        until("the strip's tiles", () -> tiles.getChildCount() > 20 && strip.getWidth() > 0);
        until("the first window's frames shown", () -> framesShown(strip, tiles));
        // A finger drags the strip a window's width on, to the video's second 15 s.
        Screens.bringIntoWindow(strip);
        // Every event shares this down time, and the moves are 20 ms apart, so the drag has a
        // steady speed.
        long t = android.os.SystemClock.uptimeMillis();
        // The finger starts 1 px inside the right edge. from - from * k / 16 reaches x 0 at k =
        // 16. On a 720 px strip, that is 16 steps of about 45 px each.
        float y = strip.getHeight() / 2f, from = strip.getWidth() - 1;
        strip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int k = 1; k <= 16; k++) {
            strip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + k * 20, android.view.MotionEvent.ACTION_MOVE, from - from * k / 16, y, 0));
        }
        strip.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, 0, y, 0));
        // The drag covered about one strip width, so the scroll must have passed half a width.
        // Less than that means the strip did not follow the finger.
        assertTrue("the strip scrolled to " + strip.getScrollX(), strip.getScrollX() > strip.getWidth() / 2);
        until("the scrolled-to frames shown", () -> framesShown(strip, tiles));
    }

    /** Whether every tile in the strip's window shows its frame, but the first, which loads only as the strip is made. */
    private static boolean framesShown(android.widget.HorizontalScrollView strip, ViewGroup tiles) {
        // The loop skips both the first tile and the last one, and checks every tile in between.
        for (int i = 1; i < tiles.getChildCount() - 1; i++) {
            View tile = tiles.getChildAt(i);
            // A tile counts when it overlaps the range from scrollX to scrollX plus width. With
            // scroll 720 and width 720, a tile spanning 700..760 counts, and so does one spanning
            // 1400..1460.
            if (tile.getRight() > strip.getScrollX() && tile.getLeft() < strip.getScrollX() + strip.getWidth() && ((ImageView) tile).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thirdPartyVideoOpensItsPage() throws Exception {
        Activity a = beautyTab(Screens.startApp());
        Screens.tap(a.findViewById(R.id.layout_search));
        Activity search = open(a, CompositeSearchFragment.class);
        NewSearchBar bar = search.findViewById(R.id.search_bar_composite_search);
        Screens.type(bar.getEditText(), "画眉");
        // The search is started by tapping the bar's own search word, not by an editor action.
        Screens.tapText(bar, s(R.string.search_bar_search));
        until("post found", () -> Ui.shows(root(search), "优酷上的画眉教程"));
        Screens.tap(Ui.row(root(search), "优酷上的画眉教程").findViewById(R.id.layout_commentItem));
        Activity post = open(search, PostDetailFragment.class);
        until("post", () -> Ui.shows(root(post), "讲得很细。"));
        Screens.tap(Ui.scrollTo(detailList(post), list -> list.findViewById(R.id.iv_image)));
        Activity page = open(post, ChooseVideoFragment.class);
        android.webkit.WebView web = page.findViewById(R.id.webview_choose_video);
        // The WebView must have loaded the third-party address that the post links to.
        assertEquals("http://v.youku.com/v_show/id_XNzAwMDAwMDA.html", shadowOf(web).getLastLoadedUrl());
        stacked(page.findViewById(R.id.title_bar), (View) page.findViewById(R.id.img_browser_back).getParent());
        // The page gives its title (for this page, its address), which the title bar shows.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, web.getTitle());
        com.tordevan.base.ui.NewCommonTitleBar titleBar = page.findViewById(R.id.title_bar);
        TextView back = (TextView) Screens.findText(titleBar.getLeftView(), "Back"), title = titleBar.getTitle();
        int[] b = new int[2], t = new int[2];
        back.getLocationOnScreen(b);
        title.getLocationOnScreen(t);
        // Each side adds the view's screen x, its total left padding and the line's left or right
        // edge, giving the drawn ink of Back's end and of the title's start. The gap between them
        // must be at least one space wide in the title's paint.
        float gap = t[0] + title.getTotalPaddingLeft() + title.getLayout().getLineLeft(0) - (b[0] + back.getTotalPaddingLeft() + back.getLayout().getLineRight(0));
        assertTrue("Back" + title.getText() + " run together, gap " + gap, gap >= title.getPaint().measureText(" "));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveShowsByCategory() throws Exception {
        Activity live = liveShows(Screens.startApp());
        assertTrue(Ui.rowsShow(root(live), "香港铜锣湾专柜"));
        assertTrue(Ui.rowsShow(root(live), "雅诗兰黛特润修护精华露"));
        // Each category tab shows its word whole under its icon.
        ViewGroup strip = live.findViewById(R.id.show_tabs), tabs = (ViewGroup) strip.getChildAt(0);
        // Each tab's label is the child with id textview under that tab, collected in tab order.
        TextView[] words = new TextView[tabs.getChildCount()];
        for (int i = 0; i < words.length; i++) {
            words[i] = tabs.getChildAt(i).findViewById(R.id.textview);
        }
        Ui.wordsApart(words);
        int[] at = new int[2];
        strip.getLocationOnScreen(at);
        int stripBottom = at[1] + strip.getHeight();
        for (TextView word : words) {
            word.getLocationOnScreen(at);
            // A label is cut when its height is less than its text layout's height plus its top
            // and bottom padding.
            assertTrue(word.getText() + " is cut", word.getHeight() >= word.getLayout().getHeight() + word.getTotalPaddingTop() + word.getTotalPaddingBottom());
            // A label's bottom must stay at least 3 px above the strip's bottom, which leaves room
            // for the indicator.
            assertTrue(word.getText() + " runs into the 3 px indicator", at[1] + word.getHeight() <= stripBottom - 3);
        }
        slideHeader(live, "中国香港 · 兰蔻");
        // Off to the next tab and back at the top: the loaded shows stand at their top again.
        tab(live, s(R.string.category_2));
        tab(live, s(R.string.category_1));
        slideHeader(live, "中国香港 · 兰蔻");
        tab(live, s(R.string.category_5));
        slideHeader(live, "中国香港 · 迪奥");
        until("make-up", () -> Ui.row(root(live), "雅诗兰黛DW持妆粉底液") != null);
        View list = ancestor(Ui.row(root(live), "雅诗兰黛DW持妆粉底液"), R.id.page_tab_listview);
        assertTrue(Ui.rowsShow(list, "东京银座店"));
        assertTrue(Ui.rowsShow(list, "迪奥烈艳蓝金唇膏"));
        // The make-up category's list must hold its own rows and not the first category's product.
        assertTrue(!Ui.rowsShow(list, "雅诗兰黛特润修护精华露"));
    }

    /**
     * Scrolls the shown category's rows up and back down by touch, a step at a time: the header
     * slides with them until only its whole tab strip stays and the rows pass under it; back at
     * the top the banner and the first show are shown.
     */
    private static void slideHeader(Activity live, String firstShow) throws Exception {
        View header = live.findViewById(R.id.header);
        View strip = live.findViewById(R.id.show_tabs);
        android.support.v4.view.ViewPager pager = live.findViewById(R.id.pager);
        // A one-element array lets the wait lambda record the page it found, since a lambda can
        // only use effectively final locals.
        View[] page = new View[1];
        until("the first show", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // A ViewPager keeps neighbouring pages as children, so the page in view is the
                // child whose left edge equals the pager's scrollX.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    page[0] = pager.getChildAt(i);
                }
            }
            return Screens.findText(page[0], firstShow) != null;
        });
        com.example.refreashtabview.refreash.PullToRefreshListView pull = page[0].findViewById(R.id.page_tab_listview);
        android.widget.ListView rows = pull.getRefreshableView();
        // At the top (where a tab switch leaves it) the first pull down refreshes the shows.
        Screens.drag(root(live), 250, 450);
        assertTrue("the first pull refreshes", Ui.shows(pull, s(R.string.pull_to_refresh_refreshing_label)));
        // The next steps measure positions, so the wait holds until refreshing ends, the pull view
        // has scrolled back to 0 and the first show is listed again.
        until("refreshed", () -> !pull.isRefreshing() && pull.getScrollY() == 0 && Screens.findText(page[0], firstShow) != null);
        Ui.frames(live);
        int[] at = new int[2];
        header.getLocationOnScreen(at);
        int y = at[1];
        // Steps 0 to 4 drag up 56 px, from 420 to 364. Steps 5 to 9 drag down from 250 to 306. The
        // header may only move up in the first half and only down in the second.
        for (int i = 0; i < 10; i++) {
            float from = i < 5 ? 420 : 250;
            Screens.drag(root(live), from, from + (i < 5 ? -56 : 56));
            Ui.frames(live);
            header.getLocationOnScreen(at);
            assertTrue("step " + i + ": the header moves with the rows, from " + y + " to " + at[1], i < 5 ? at[1] <= y : at[1] >= y);
            y = at[1];
            if (i == 4) {
                // After the five upward drags, the header's top equals the strip's height minus
                // the header's height. For a 400 px header over a 48 px strip, that is -352,
                // leaving only the strip in view.
                assertEquals(strip.getHeight() - header.getHeight(), y);
                android.graphics.Rect shown = new android.graphics.Rect();
                assertTrue(strip.getGlobalVisibleRect(shown) && shown.top == 0 && shown.height() == strip.getHeight());
                // A negative top on the first row means the rows have scrolled up past the strip,
                // and the row's text shows it still holds content.
                assertTrue("the rows pass under the strip", rows.getChildAt(0).getTop() < 0 && !Ui.texts(rows.getChildAt(0)).isEmpty());
                // The header has a ground: drawn alone it covers its box, so no row shows through the strip.
                Ui.opaque(header);
            }
        }
        // The ints widen to doubles, so this checks that the header is back at screen top 0 within
        // 1 px.
        assertEquals(0, y, 1);
        android.graphics.Rect banner = new android.graphics.Rect();
        View slides = live.findViewById(R.id.slideshowView);
        assertTrue(slides.getGlobalVisibleRect(banner) && banner.height() == slides.getHeight());
        View show = Screens.findText(rows, firstShow);
        // findText returns the text view itself. Climbing until the parent is the list gives the
        // whole row, whose top is what the check measures.
        while (show.getParent() != rows) {
            show = (View) show.getParent();
        }
        show.getLocationOnScreen(at);
        assertTrue("the first show under the banner", at[1] >= y + header.getHeight() && at[1] < root(live).getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveBusinessFollowAndShare() throws Exception {
        MainActivity main = Account.newUser();
        Activity live = liveShows(main);
        Screens.tap(live.findViewById(R.id.live_itemTitle));
        Activity shown = open(live, LiveBusinessFragment.class);
        until("seller's products", () -> Ui.rowsShow(root(shown), "雅诗兰黛特润修护精华露"));
        // Screens.turn returns the recreated activity. The old one no longer shows, so every later
        // step uses the new one.
        Activity business = Screens.turn(shown);
        until("seller's products on the turned screen", () -> Ui.rowsShow(root(business), "雅诗兰黛特润修护精华露"));
        Ui.wordsApart(business.findViewById(R.id.business_address));
        TextView fans = business.findViewById(R.id.tv_counter_info_head_follower);
        // The follower count is read before the tap, and the server's follow count must come back
        // as exactly one more.
        int before = Integer.parseInt(fans.getText().toString());
        Screens.tap(business.findViewById(R.id.layout_counter_info_head_follow));
        until("followed", () -> s(R.string.followed).equals(((TextView) business.findViewById(R.id.tv_counter_info_head_follow_status)).getText().toString()));
        assertEquals(before + 1, server("liveshow/pageProductList/1?pageNo=1").getJSONObject("business").getInt("follow"));
        Screens.tap(business.findViewById(R.id.layout_share));
        Activity share = open(business, ShareEntryModuleActivity.class);
        Screens.tap(share.findViewById(R.id.layout_xinlang));
        // The share entry is expected to end with the share-cancelled toast after its platform
        // button is tapped.
        waitToast(s(R.string.share_platform_share_cancelled));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void askAboutALiveProductAndReadMyQuestions() throws Exception {
        MainActivity main = Account.newUser();
        Activity live = liveShows(main);
        Screens.tap(live.findViewById(R.id.live_item_text));
        Activity product = open(live, LiveShowProductDetailFragment.class);
        View bar = product.findViewById(R.id.layout_bar);
        until("the bar", () -> Ui.shows(bar, s(R.string.product_detail_add_shopcart)));
        Ui.wordsApart(bar);
        View favourite = Screens.findText(bar, s(R.string.product_add_favourite)), picture = bar.findViewById(R.id.image_collect);
        // The favourite word's left and right edges must lie within its picture's left and right
        // edges.
        assertTrue("Favourite runs past its picture", picture.getLeft() <= favourite.getLeft() && favourite.getRight() <= picture.getRight());
        Ui.readable((TextView) favourite);
        Screens.tapText(bar, s(R.string.product_add_favourite));
        waitToast(s(R.string.add2favourite_success));
        // The word is checked again after the tap, because a successful add may change how it
        // shows.
        Ui.readable((TextView) favourite);
        Screens.tap(product.findViewById(R.id.layout_comment));
        Activity ask = open(product, LiveShowConsultFragment.class);
        // The first commit goes with the field empty, so the prompt to enter content must appear
        // before anything is typed.
        Screens.tap(ask.findViewById(R.id.tv_liveshow_consult_commit));
        waitToast(s(R.string.input_consult_content));
        Screens.type(ask.findViewById(R.id.et_liveshow_consult), "有小样吗？");
        Screens.tap(ask.findViewById(R.id.tv_liveshow_consult_commit));
        waitToast(s(R.string.commit_consult_success));

        // The list of the user's questions is reached through the app's jump handler with
        // "consultation", not through a tapped view.
        JumpUtil.onJumpHandler(ask, "consultation", "");
        Activity mine = open(ask, MyConsultationFragment.class);
        until("my question", () -> Ui.shows(root(mine), "有小样吗？"));
        assertTrue(Ui.shows(root(mine), "兰蔻小黑瓶精华肌底液"));
        Screens.tapText(root(mine), "有小样吗？");
        Activity detail = open(mine, MyConsulationDetailFragment.class);
        until("the price", () -> Ui.shows(root(detail), s(R.string.product_prize)));
        Ui.wordsApart(detail.findViewById(R.id.layout_product));
        View asker = detail.findViewById(R.id.image_ask);
        // The asker's picture must measure exactly 38 by 38 pixels.
        assertEquals("my picture by my question", "38x38", asker.getWidth() + "x" + asker.getHeight());
    }

    /** Beside a video's product pager: the product picture, drawn rounded, takes the 124dp its Java asks for; the pager's page (its 16dp picture and the time) shows whole. */
    static void videoProducts(View pager) throws Exception {
        // The product picture is found through the row holding the brand name. It must be drawn
        // rounded at 124 by 124.
        Ui.roundPicture("the video's product picture", (android.widget.ImageView) inRow(inRow(pager, R.id.text_product_brand_name), R.id.image_product), "124x124");
        Screens.bringIntoWindow(pager);
        View item = ((android.view.ViewGroup) pager).getChildAt(0).findViewById(R.id.layout_product);
        android.graphics.Rect shown = new android.graphics.Rect();
        // The visible height may fall 1 px short of the height times scaleY. For a 200 px page at
        // scale 0.9, at least 179 px must show, and the page must show the time text.
        boolean whole = item.getGlobalVisibleRect(shown) && shown.height() >= item.getHeight() * item.getScaleY() - 1 && Ui.shows(item, "0:05");
        assertTrue("the product page shows whole: " + shown + " of " + item.getHeight() + " x" + item.getScaleY(), whole);
        assertEquals("the product page's picture", "16x16", item.findViewById(R.id.image_product).getWidth() + "x" + item.findViewById(R.id.image_product).getHeight());
        // The chosen page (the one scaled up) shows its red time readable on its ground, a ground unlike an unchosen page's.
        View chosen = null, unchosen = null;
        // A page whose scaleX equals MAX_SCALE is the chosen one. Any other page is kept as
        // unchosen, the last such page winning.
        for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
            View page = ((ViewGroup) pager).getChildAt(i).findViewById(R.id.layout_product);
            if (page.getScaleX() == com.tordevan.base.ui.ScalePageTransformer.MAX_SCALE) {
                chosen = page;
            } else {
                unchosen = page;
            }
        }
        assertTrue("the pager has a chosen page", chosen != null);
        Ui.readable((TextView) chosen.findViewById(R.id.text_time));
        // A pager holding one page has no unchosen page, so the ground comparison only runs when
        // there is one.
        if (unchosen != null) {
            // Each page drawn alone (the unchosen one may lie beyond the window's edge): its bottom right corner is clear of its picture and time.
            int ground = CommunitySteps.pixel(chosen, chosen.getWidth() - 1, chosen.getHeight() - 1);
            assertTrue("the chosen page's ground #" + Integer.toHexString(ground) + " is an unchosen page's",
                    ground != CommunitySteps.pixel(unchosen, unchosen.getWidth() - 1, unchosen.getHeight() - 1));
        }
    }
}
