/*
 * Robolectric UI tests for the show-order (review) detail page: liking, commenting and replying
 * there, its share sheet, attaching a bought product to a comment, and posting a review from a
 * finished order. Each test starts a fresh user or logs in a fixed account and reaches screens
 * through the jump handler or by taps. It then polls with until and checks both the rendered views
 * and the stub server's JSON. showOrder1, commentsOfShowOrder1, replyRow and corner are shared by
 * several tests, and the @After hook drains requests between tests.
 */
package com.tordevan;

import static com.tordevan.CommunitySteps.*;
import static com.tordevan.testing.Account.newUser;
import static com.tordevan.testing.Ui.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordevan.base.JumpUtil;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.testing.Account;
import com.tordevan.testing.Screens;
import com.tordevan.testing.StubServerProcess;
import com.tordevan.testing.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Show-order (product review) posts, their replies, and reviewing a bought product. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

    @After
    public void finishRequestsInFlight() throws Exception {
        // Completes requests still pending after each test, so answers do not reach an app that
        // Robolectric has already torn down.
        Ui.finishRequests();
    }

    /** Show-order 1 (小雅's review of 兰蔻小黑瓶), opened the way an H5 page or a push opens it. */
    static Activity showOrder1(MainActivity main) throws Exception {
        // Goes through the same jump route a push or an H5 link uses, rather than tapping through
        // the app.
        JumpUtil.onJumpHandler(main, "showme", "1");
        Activity detail = open(main, CommentDetailFragment.class);
        // The page fills in its content asynchronously, so callers get a detail page whose review
        // is already on screen.
        until("review", () -> Ui.shows(root(detail), "用了一个月，皮肤稳定多了。"));
        return detail;
    }

    static String commentsOfShowOrder1() throws Exception {
        // Asks for up to 50 comments on one page so the whole thread comes back at once. The array
        // is returned as a string so callers can check it with contains, which matches anywhere in
        // the thread: "\"like\":2" is true if any comment has two likes.
        return server("product/new/commentDetail/comments?commentId=1&pageNo=1&pageSize=50").getJSONArray("result").toString();
    }

    /** The row under a comment that holds its time, likes and reply button, scrolled into the list. */
    static View replyRow(Activity detail, String comment) throws Exception {
        View head = Ui.row(root(detail), comment);
        // The head row's parent is taken to be the list's AdapterView, and the reply row sits at
        // the next adapter position.
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) head.getParent();
        int position = list.getPositionForView(head) + 1;
        // Scrolls the reply row into view, then lets layout settle before reading the children.
        list.setSelection(position);
        Ui.settle(100);
        // Turns the adapter position into a child index. Example: head at position 4 gives
        // position 5; if the first visible position is now 3, the result is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showOrderDetailLikeCommentAndShare() throws Exception {
        MainActivity main = newUser();
        // The user has liked the review (on another device): the row of likers' heads shows with the product and comments.
        StubServerProcess.postAsApp("comment/digTopic?topicId=1");
        Activity detail = showOrder1(main);
        // The like taken on the review's page counts in product 1's list too: one list of likers.
        assertEquals("review 1's likes in product 1's list", ((TextView) Ui.row(root(detail), s(R.string.video_detail_collect)).findViewById(R.id.tv_comment_praise_count)).getText().toString(),
                server("product/1/comments?page=1").getJSONArray("comments").getJSONObject(0).getString("agreeNumber"));
        assertTrue(Ui.rowsShow(root(detail), "兰蔻小黑瓶精华肌底液"));
        assertTrue(Ui.rowsShow(root(detail), "我也在用，确实稳定。"));
        // Comment 301's head row reads its one liker too, and a finger on its Like likes comment 301.
        View head = Ui.row(root(detail), "我也在用，确实稳定。");
        TextView headLikes = head.findViewById(R.id.tv_comment_detail_reply_praise);
        assertEquals("comment 301's likes in its head row", "1", headLikes.getText().toString());
        // A finger (touch) rather than a tap presses the like, and the count is polled until the
        // server's answer updates it from 1 to 2.
        Screens.finger(head.findViewById(R.id.layout_comment_detail_reply_praise));
        until("liked from the head row", () -> headLikes.getText().toString().equals("2"));
        assertTrue("the server holds the head row's like of comment 301", commentsOfShowOrder1().contains("\"like\":2"));
        Ui.wordsApart(head);
        Ui.readable(headLikes);
        View replyRow = replyRow(detail, "我也在用，确实稳定。");
        assertTrue(Ui.shows(root(detail), "是的！"));
        TextView likes = replyRow.findViewById(R.id.tv_comment_detail_reply_praise);
        int before = Integer.parseInt(likes.getText().toString());
        // The reply row is read after the head row already shows 2, and it is expected to read 1.
        assertEquals("comment 301's likes, as many as its likers (QQ小鹿)", 1, before);
        Screens.tap(replyRow.findViewById(R.id.layout_comment_detail_reply_praise));
        // The expected text is built from before, so the check follows whatever count the row
        // started with.
        until("liked", () -> likes.getText().toString().equals("" + (before + 1)));
        Ui.wordsApart(replyRow);
        Ui.wordsApart(Ui.row(root(detail), s(R.string.video_detail_collect)).findViewById(R.id.layout_comment_collect));
        assertTrue(commentsOfShowOrder1().contains("\"like\":" + (before + 1)));

        Screens.tap(detail.findViewById(R.id.layout_share));
        Activity share = open(detail, ShareEntryModuleActivity.class);
        Ui.opaque(root(share));
        // Sharing to this platform is expected to end in the cancelled toast, not a success.
        Screens.tap(share.findViewById(R.id.layout_xinlang));
        waitToast(s(R.string.share_platform_share_cancelled));
        // Opened again, the page reads comment 301's two likes in both its rows, and the head row shows the user's like.
        Activity again = showOrder1(main);
        View headAgain = Ui.row(root(again), "我也在用，确实稳定。");
        assertEquals("comment 301's head row, opened again", "2", ((TextView) headAgain.findViewById(R.id.tv_comment_detail_reply_praise)).getText().toString());
        // Compares drawable resource ids: the head row must show the liked icon.
        assertEquals("comment 301's head row shows the user's like", R.drawable.bottom_praise, drawable(headAgain.findViewById(R.id.img_comment_detail_reply_praise)));
        assertEquals("comment 301's reply row, opened again", "2", ((TextView) replyRow(again, "我也在用，确实稳定。").findViewById(R.id.tv_comment_detail_reply_praise)).getText().toString());
    }

    @Test
    public void replyToShowOrderAndToAComment() throws Exception {
        Activity detail = showOrder1(newUser());
        View bar = (View) detail.findViewById(R.id.btn_commit).getParent();
        Screens.tapText(bar, s(R.string.comment_send));
        // Sending with no text gives the no-comment prompt and adds nothing.
        waitToast(s(R.string.video_detail_prompt_no_comment_text));
        // nanoTime makes the text unique, so the contains checks cannot match a comment left by an
        // earlier run.
        String text = "看起来不错" + System.nanoTime();
        Screens.type(detail.findViewById(R.id.et_commentText), text);
        Screens.tapText(bar, s(R.string.comment_send));
        until("comment shown", () -> Ui.rowsShow(root(detail), text));
        assertTrue(commentsOfShowOrder1().contains(text));

        Screens.tap(replyRow(detail, text).findViewById(R.id.layout_comment_detail_reply));
        Activity edit = open(detail, CommentEditFragment.class);
        // The reply's text field is found through the row that holds "Add pictures".
        Screens.type(Ui.row(root(edit), "Add pictures").findViewById(R.id.et_commentText), "同感" + text);
        // The title bar's right view submits the reply.
        Screens.tap(((NewCommonTitleBar) edit.findViewById(R.id.title_bar)).getRightView());
        until("reply saved", () -> commentsOfShowOrder1().contains("同感" + text));

        // 小美's comment: a reply from her head row is addressed to her, and a finger on her head opens her page.
        View xiaomei = Ui.row(root(detail), "我也在用，确实稳定。");
        Screens.tap(xiaomei.findViewById(R.id.user_layout));
        // Tapping the user area of 小美's row stores the reply target as a CommentReplyData tag on
        // the send button. The next two asserts read it back as user 1001.
        PostDetailFragment.CommentReplyData reply = (PostDetailFragment.CommentReplyData) detail.findViewById(R.id.btn_commit).getTag();
        assertEquals("the user a reply to 小美 goes to", 1001, reply.replyToUserId);
        assertEquals("the user a reply to 小美 notifies", 1001, reply.notifyUserId);
        Screens.finger(xiaomei.findViewById(R.id.img_comment_detail_content_head_user_icon));
        Activity profile = open(detail, UserInfoFragment.class);
        until("小美's page", () -> "小美".equals(((TextView) profile.findViewById(R.id.tv_personal_center_user_name)).getText().toString()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentWithABoughtProduct() throws Exception {
        MainActivity main = Screens.startApp();
        // A fixed account is used because these tests need an account whose bought products the
        // server knows.
        Account.logIn(main, "13800000030", Account.PASSWORD);
        Activity detail = showOrder1(main);
        Screens.tapText((View) detail.findViewById(R.id.btn_commit).getParent(), "Add picture");
        Activity edit = open(detail, CommentEditFragment.class);
        Screens.tap(edit.findViewById(R.id.layout_pickProduct));
        Activity pick = open(edit, PickProductFragment.class);
        until("bought products", () -> Ui.shows(root(pick), "兰蔻菁纯面霜"));
        // Checks which property tab the pick screen starts on.
        ProductJobsTest.chosenTab(pick, R.id.layout_property_default, R.id.layout_property_default, R.id.layout_property_favourite, R.id.layout_property_search);
        Screens.tap(inRow(Screens.findText(root(pick), "兰蔻菁纯面霜"), R.id.iv_selectedStatus));
        Screens.tap(pick.findViewById(R.id.btn_confirm));
        // Hands the pick screen's result back to the edit screen, which then shows the chosen
        // product.
        returnResult(edit, pick);
        until("product attached", () -> Ui.shows(root(edit), "兰蔻菁纯面霜"));
        Screens.tap(((NewCommonTitleBar) edit.findViewById(R.id.title_bar)).getRightView());
        // A product alone is not enough: with no text the edit screen gives the same no-comment
        // prompt.
        waitToast(s(R.string.video_detail_prompt_no_comment_text));
        String text = "我用的是这款" + System.nanoTime();
        Screens.type(edit.findViewById(R.id.et_commentText), text);
        Screens.tap(((NewCommonTitleBar) edit.findViewById(R.id.title_bar)).getRightView());
        until("comment with product", () -> commentsOfShowOrder1().contains(text));
        // The saved comment must carry the chosen cream as product 2.
        assertTrue(commentsOfShowOrder1().contains("\"productId\":2"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reviewABoughtProductFromTheOrderList() throws Exception {
        MainActivity main = Screens.startApp();
        Account.logIn(main, "13800000030", Account.PASSWORD);
        // Puts a photo on the device so the album step has a picture to pick.
        putPhotoOnDevice();
        Screens.tap(main.findViewById(R.id.footer_layout_myAccount));
        Activity my = open(main, PersonalCenterFragment.class);
        Screens.tap(my.findViewById(R.id.layout_order_to_show));
        Activity orders = open(my, OrdersListFragment.class);
        until("finished orders", () -> Ui.shows(root(orders), "20231114103001"));
        Screens.tap(inRow(Screens.findText(root(orders), "20231114103001"), R.id.layout_order_base_info));
        Activity order = open(orders, OrderDetailFragment.class);
        until("bought product", () -> Ui.shows(root(order), "兰蔻菁纯面霜"));
        Screens.tap(order.findViewById(R.id.tv_comment));
        Activity edit = photoToEditScreen(albumOf(open(order, PostPublishMainFragment.class)));
        assertTrue(Ui.shows(root(edit), "兰蔻菁纯面霜"));
        // new char[501] is 501 zero chars; replace turns them into 501 copies of 好. The too-long
        // tip is expected, so 501 characters are over the release limit.
        Screens.type(edit.findViewById(R.id.edit_post_content), new String(new char[501]).replace('\0', '好'));
        Screens.tap(edit.findViewById(R.id.text_release));
        waitToast(s(R.string.release_max_content_tip));
        Screens.type(edit.findViewById(R.id.edit_post_content), "面霜很滋润，冬天用刚好");
        Screens.tap(edit.findViewById(R.id.text_release));
        // A release that succeeds opens a web view with the share-success title.
        Activity done = open(edit, WebViewFragment.class);
        assertTrue(Ui.shows(root(done), s(R.string.order_confirmation_share_success_title)));
        String reviews = server("product/2/comments?page=1").toString();
        assertTrue(reviews.contains("面霜很滋润，冬天用刚好"));
        // On the cream's page the review shows the user's own photo (a red one), and only the cream's reviews show.
        Activity cream = ShopFlows.product(main, "2");
        android.widget.ListView rows = ShopFlows.list(cream, R.id.lv_productDetail);
        until("the user's photo in the review", () -> {
            View picture = ((android.view.ViewGroup) inRow(Ui.scrollTo(rows, "面霜很滋润，冬天用刚好"), R.id.grid_comment_img)).getChildAt(0);
            // A picture not yet laid out (null or zero width) reads as colour 0, which fails the
            // red test and keeps until polling.
            int c = picture == null || picture.getWidth() == 0 ? 0 : colour(picture);
            return android.graphics.Color.red(c) > 200 && android.graphics.Color.green(c) < 80 && android.graphics.Color.blue(c) < 80;
        });
        String shown = ShopFlows.scrolled(rows);
        // scrolled collects what the list showed while scrolling. A lipstick's review text must
        // not be among it.
        assertTrue("the cream's page shows a lipstick's review", !shown.contains("颜色很正，显白。"));
        // Review 5's picture (post 12's) is asked for in another size on post 12's page, and shows in the same colour there.
        int[] colours = new int[2];
        // The assignment sits inside the condition: polling stops once corner returns a nonzero
        // pixel.
        until("review 5's picture", () -> (colours[0] = corner((android.view.ViewGroup) inRow(Ui.scrollTo(rows, "很滋养，晚上厚涂第二天脸很润。"), R.id.grid_comment_img))) != 0);
        JumpUtil.onJumpHandler(cream, "post", "12");
        Activity post = open(cream, PostDetailFragment.class);
        until("post 12's picture", () -> (colours[1] = corner(post.findViewById(R.id.image))) != 0);
        // Hex strings give a readable colour in the failure message.
        org.junit.Assert.assertEquals("post12.png's colour", Integer.toHexString(colours[0]), Integer.toHexString(colours[1]));
    }

    /** The corner pixel of the picture an image view (or a group's first child) shows, 0 until the picture has come. */
    private static int corner(View view) {
        // Grid views hold their picture in the first child; any other view is taken as the image
        // itself.
        View image = view instanceof android.view.ViewGroup ? ((android.view.ViewGroup) view).getChildAt(0) : view;
        android.graphics.drawable.Drawable d = image instanceof android.widget.ImageView ? ((android.widget.ImageView) image).getDrawable() : null;
        // Only a bitmap wider than 48 pixels counts as the picture having come; anything else
        // reads 0. A real pixel at (1, 1) that is fully transparent black would also read 0, and
        // callers would keep waiting.
        return d instanceof android.graphics.drawable.BitmapDrawable && d.getIntrinsicWidth() > 48 ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
    }
}
