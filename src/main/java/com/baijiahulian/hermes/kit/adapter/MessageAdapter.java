/*
 * Binds a list of chat messages to ListView rows, choosing one of fourteen row layouts from each
 * message's type and from whether the current owner sent it. getView picks the view type, inflates
 * or reuses a layout with a matching holder, fills it through a per-type show method, and then
 * applies the shared parts: timestamp, avatar, group sender label and retry click. Image and audio
 * rows size their bubbles from the message body. downAudio fetches a voice file in the background,
 * sets the message status and redraws the list when the request ends. Click, long-click and avatar
 * events go to listeners the host sets, and each is skipped while null.
 */
package com.baijiahulian.hermes.kit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.imagebrowser.BJPicturesBrowserActivity;
import com.baijiahulian.common.network.INetRequestListener;
import com.baijiahulian.common.network.NetResponseError;
import com.baijiahulian.common.network.RequestParams;
import com.baijiahulian.common.network.model.IBaseModel;
import com.baijiahulian.common.tools.filemanager.BJFileManager;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.IMEnvironment;
import com.baijiahulian.hermes.dao.IMMessage;
import com.baijiahulian.hermes.dao.User;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.audio.AudioPlayClickListener;
import com.baijiahulian.hermes.kit.utils.TimeUtils;
import com.baijiahulian.hermes.kit.utils.Utils;
import com.baijiahulian.hermes.kit.widget.FullScreenTextActivity;
import com.baijiahulian.hermes.kit.widget.RichTextView;
import com.baijiahulian.hermes.models.IMAudioMessageBody;
import com.baijiahulian.hermes.models.IMCardMessageBody;
import com.baijiahulian.hermes.models.IMEmojiMessageBody;
import com.baijiahulian.hermes.models.IMImgMessageBody;
import com.baijiahulian.hermes.models.IMNotificationMessageBody;
import com.baijiahulian.hermes.models.IMTxtMessageBody;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class MessageAdapter extends BaseAdapter {

    /**
     * Message direction as returned by getMsgDirect: SEND when the owner is the sender, RECV for
     * everyone else.
     */
    private final static int SEND = 0;
    private final static int RECV = 1;

    /**
     * Row view types, one per message type and direction, with received on the even value and sent
     * on the odd value after it. These fourteen values, 0 to 13, are the range getViewTypeCount
     * declares, so a new pair needs that count raised too.
     */
    private final static int MSG_TYPE_RECV_TXT = 0;
    private final static int MSG_TYPE_SEND_TXT = 1;
    private final static int MSG_TYPE_RECV_IMG = 2;
    private final static int MSG_TYPE_SEND_IMG = 3;
    private final static int MSG_TYPE_RECV_AUDIO = 4;
    private final static int MSG_TYPE_SEND_AUDIO = 5;
    private final static int MSG_TYPE_RECV_LOCATION = 6;
    private final static int MSG_TYPE_SEND_LOCATION = 7;
    private final static int MSG_TYPE_RECV_NOTIFICATION = 8;
    private final static int MSG_TYPE_SEND_NOTIFICATION = 9;
    private final static int MSG_TYPE_RECV_CARD = 10;
    private final static int MSG_TYPE_SEND_CARD = 11;
    private final static int MSG_TYPE_RECV_EMOJI = 12;
    private final static int MSG_TYPE_SEND_EMOJI = 13;

    /**
     * Audio bubble width in dp for clips under ten seconds: a 72 dp base plus 8 dp per second, as
     * computed in setAudioLengthAndWidth.
     */
    private final static int DEFAULT_AUDIO_LEN = 72;    //Default audio drawable width
    private final static int DEFAULT_AUDIO_ADD = 8;    //add width per sec
    /**
     * Side limits in dp for image bubbles; setImgWAndH converts them to pixels with dip2px before
     * clamping.
     */
    private final static int IMG_MIN_WIDTH = 40;          // min img
    private final static int IMG_MIN_HEIGHT = 40;          // min img
    private final static int IMG_MAX_WIDTH = 160;          // max img
    private final static int IMG_MAX_HEIGHT = 160;          // max img

    /**
     * User snapshots taken once in the constructor, so a later change of owner, custom waiter or
     * system secretary does not reach an adapter that already exists.
     */
    private User mOwner;
    private User mCustomWaiter;
    private User mSystemSecretary;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The caller's list, held by reference and not copied. Edits to it appear after
     * notifyDataSetChanged, and its order drives the timestamp grouping in showTimeStamp, which
     * compares each row with the one before it.
     */
    private List<IMMessage> messageList;

    ////////////////// click listener
    private onMsgItemClickListener mMsgItemClickListener;
    /**
     * Optional host callbacks. Every handler checks for null before calling one, so an unset
     * listener just drops the event.
     */
    private onMsgItemLongClickListener mMsgItemLongClickListener;
    private onAvatarClickListener mAvatarClickListener;

    /**
     * Reads the owner, custom waiter and system secretary from the shared singletons. All three
     * must be non-null, because getMsgDirect and showAvatar call their getters without checks.
     */
    public MessageAdapter(Context context, List<IMMessage> messsageList) {
        mContext = context;
        messageList = messsageList;
        mOwner = IMEnvironment.getInstance().getOwner();
        mInflater = LayoutInflater.from(mContext);
        mCustomWaiter = BJIMManager.getInstance().getCustomWaiter();
        mSystemSecretary = BJIMManager.getInstance().getSystemSecretary();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty list still reports one row (see getCount). That row becomes a centered gray
        // placeholder TextView built in code, with no holder tag.
        if (position == 0 && messageList.size() == 0) {
            TextView tv = new TextView(parent.getContext());
            convertView = tv;
            tv.setTextSize(14);
            tv.setTextColor(mContext.getResources().getColor(R.color.hermes_gray99));
            tv.setText("暂无聊天消息");
            // The top padding is in raw pixels, while setTextSize above takes scaled points.
            tv.setPadding(0, 250, 0, 0);
            tv.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT));
            tv.setGravity(Gravity.CENTER);
        } else {
            // The first row never reuses convertView; it is always inflated from scratch.
            if (position == 0) convertView = null;

            // getItem returns null only for an empty list, and that case was handled above, so
            // message is non-null from here on.
            final IMMessage message = getItem(position);
            // getTypeByMessage gives the same constant as getItemViewType for this position, so
            // the recycled view ListView passes in belongs to this same case.
            int item_view_type = getTypeByMessage(message);
            switch (item_view_type) {
                case MSG_TYPE_RECV_TXT: {//对方发送文字
                    ViewHolderRecvTxt holder;
                    // Each case uses the holder pattern: inflate and look up the views once, store
                    // the holder as the tag, and on reuse read it back. The cast on reuse depends
                    // on the recycled view coming from the same view type.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_recv_txt, null);
                        holder = new ViewHolderRecvTxt();
                        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holder.iv_head = (CommonImageView) convertView.findViewById(R.id.iv_head);
                        holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        holder.tv_content = (RichTextView) convertView.findViewById(R.id.tv_content);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderRecvTxt) convertView.getTag();
                    }
                    // The per-type show method fills only the content views. Timestamp, avatar,
                    // sender label and retry are applied after the switch.
                    showRecvTxtMessage(message, holder);
                    break;
                }
                case MSG_TYPE_SEND_TXT: {//我发送文字
                    ViewHolderSendTxt holder;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_send_txt, null);
                        holder = new ViewHolderSendTxt();
                        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holder.iv_head = (CommonImageView) convertView.findViewById(R.id.iv_head);
                        holder.tv_content = (RichTextView) convertView.findViewById(R.id.tv_content);
                        holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                        holder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderSendTxt) convertView.getTag();
                    }
                    showSendTxtMessage(message, holder);
                    break;
                }
                case MSG_TYPE_RECV_IMG: {//对方发送图片
                    ViewHolderRecvImage holder;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_recv_image, null);
                        holder = new ViewHolderRecvImage();
                        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holder.iv_head = (CommonImageView) convertView.findViewById(R.id.iv_head);
                        holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                        holder.iv_content = (CommonImageView) convertView.findViewById(R.id.iv_content);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderRecvImage) convertView.getTag();
                    }
                    showRecvImgMessage(message, holder);
                    break;
                }
                case MSG_TYPE_SEND_IMG: { //我发送图片
                    ViewHolderSendImage holder;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_send_image, null);
                        holder = new ViewHolderSendImage();
                        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holder.iv_head = (CommonImageView) convertView.findViewById(R.id.iv_head);
                        holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                        holder.iv_content = (CommonImageView) convertView.findViewById(R.id.iv_content);
                        holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                        holder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderSendImage) convertView.getTag();
                    }
                    showSendImgMessage(message, holder);
                    break;
                }
                case MSG_TYPE_RECV_AUDIO: {//对方发送语音
                    ViewHolderRecvAudio holder;
                    if (convertView == null) {
                        // Audio rows also hold an unread dot and a download spinner, which the
                        // sent layout does not have.
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_recv_audio, null);

                        holder = new ViewHolderRecvAudio();
                        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holder.iv_head = (CommonImageView) convertView.findViewById(R.id.iv_head);
                        holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        holder.rl_audio = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
                        holder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
                        holder.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
                        holder.iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
                        holder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderRecvAudio) convertView.getTag();
                    }
                    showRecvAudioMessage(message, holder);
                    break;
                }
                case MSG_TYPE_SEND_AUDIO: {//我发送语音
                    ViewHolderSendAudio holder;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_send_audio, null);

                        holder = new ViewHolderSendAudio();
                        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holder.iv_head = (CommonImageView) convertView.findViewById(R.id.iv_head);
                        holder.rl_audio = (RelativeLayout) convertView.findViewById(R.id.rl_audio);
                        holder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
                        holder.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
                        holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                        holder.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderSendAudio) convertView.getTag();
                    }
                    showSendAudioMessage(message, holder);
                    break;
                }
                case MSG_TYPE_RECV_NOTIFICATION: {//对方发送通知信息
                    ViewHolderRecvNotification holder;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_recv_notification, null);
                        holder = new ViewHolderRecvNotification();
                        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holder.tv_content = (RichTextView) convertView.findViewById(R.id.tv_content);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderRecvNotification) convertView.getTag();
                    }
                    showRecvNotificationMsg(message, holder);
                    break;
                }
                case MSG_TYPE_SEND_NOTIFICATION: {//我发送的通知信息
                    // Notifications sent by the owner reuse the received-notification layout and
                    // holder, so both directions look the same.
                    ViewHolderRecvNotification holder;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_recv_notification, null);
                        holder = new ViewHolderRecvNotification();
                        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holder.tv_content = (RichTextView) convertView.findViewById(R.id.tv_content);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderRecvNotification) convertView.getTag();
                    }
                    showRecvNotificationMsg(message, holder);
                    break;
                }
                case MSG_TYPE_RECV_CARD: {//对方发送转发卡片消息
                    ViewHolderRecvCard holder;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_recv_card, null);
                        holder = new ViewHolderRecvCard();
                        holder.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        holder.iv_head = (CommonImageView) convertView.findViewById(R.id.iv_head);
                        holder.rl_card = (RelativeLayout) convertView.findViewById(R.id.rl_card);
                        holder.iv_thumb = (CommonImageView) convertView.findViewById(R.id.iv_thumb);
                        holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderRecvCard) convertView.getTag();
                    }
                    showRecvCardMsg(message, holder);
                    break;
                }
                case MSG_TYPE_SEND_CARD: {//我送转发卡片消息
                    ViewHolderSendCard holderSendCard;
                    // This case checks the tag's class instead of only null. A recycled view whose
                    // tag is not a ViewHolderSendCard is dropped and a fresh card layout is
                    // inflated.
                    if (convertView != null && convertView.getTag() != null
                            && convertView.getTag() instanceof ViewHolderSendCard) {
                        holderSendCard = (ViewHolderSendCard) convertView.getTag();
                    } else {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_send_card, null);
                        holderSendCard = new ViewHolderSendCard();
                        holderSendCard.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holderSendCard.iv_head = (CommonImageView) convertView.findViewById(R.id.iv_head);
                        holderSendCard.rl_card = (RelativeLayout) convertView.findViewById(R.id.rl_card);
                        holderSendCard.iv_thumb = (CommonImageView) convertView.findViewById(R.id.iv_thumb);
                        holderSendCard.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                        holderSendCard.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                        holderSendCard.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                        holderSendCard.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                        convertView.setTag(holderSendCard);
                    }
                    showSendCardMsg(message, holderSendCard);
                    break;
                }
                case MSG_TYPE_RECV_EMOJI: {
                    ViewHolderRecvEmoji holderRecvEmoji;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_recv_emoji, null);
                        holderRecvEmoji = new ViewHolderRecvEmoji();
                        holderRecvEmoji.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holderRecvEmoji.iv_head = (CommonImageView) convertView.findViewById(R.id.iv_head);
                        holderRecvEmoji.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                        holderRecvEmoji.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                        holderRecvEmoji.iv_content = (GifImageView) convertView.findViewById(R.id.iv_content);
                        convertView.setTag(holderRecvEmoji);
                    } else {
                        holderRecvEmoji = (ViewHolderRecvEmoji) convertView.getTag();
                    }
                    showRecvEmojiMessage(message, holderRecvEmoji);
                    break;
                }
                case MSG_TYPE_SEND_EMOJI: {
                    ViewHolderSendEmoji holderSendEmoji;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.hermes_item_chat_send_emoji, null);
                        holderSendEmoji = new ViewHolderSendEmoji();
                        holderSendEmoji.tv_timestamp = (TextView) convertView.findViewById(R.id.tv_timestamp);
                        holderSendEmoji.iv_head = (CommonImageView) convertView.findViewById(R.id.iv_head);
                        holderSendEmoji.iv_content = (GifImageView) convertView.findViewById(R.id.iv_content);
                        holderSendEmoji.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                        holderSendEmoji.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                        convertView.setTag(holderSendEmoji);
                    } else {
                        holderSendEmoji = (ViewHolderSendEmoji) convertView.getTag();
                    }
                    showSendEmojiMessage(message, holderSendEmoji);
                    break;
                }
                // Location messages, and any type without a mapping, land here and render as an
                // empty View. Its tag is null, so the shared steps below skip it.
                default:
                    convertView = new View(mContext);
                    break;
            }
            // The shared decoration runs after the per-type binding. The holder is null only for
            // the empty default View, and every step below checks for that.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            showTimeStamp(message, position, holder);
            showAvatar(message, holder);
            // Group-chat rows from other people get a role badge and a name. Every received holder
            // extends ViewHolderRecv, so the cast holds. The notification holder never sets its
            // type or name views, so both stay null and showGroupTypeAndName returns early.
            if (holder != null && message.getChat_t() == IMConstants.IMChatType.GroupChat && getMsgDirect(message) == RECV) {
                ViewHolderRecv recvHolder = (ViewHolderRecv) holder;
                showGroupTypeAndName(message, recvHolder.tv_type, recvHolder.tv_name);
            }
            // Notifications are left out because a sent notification uses
            // ViewHolderRecvNotification, which is not a ViewHolderSend and would fail this cast.
            if (holder != null && getMsgDirect(message) == SEND && message.getMsg_t() != IMConstants.IMMessageType.NOTIFICATION) {
                ViewHolderSend holderSend = (ViewHolderSend) holder;
                setRetryMessage(message, holderSend.iv_status);
            }
        }

        return convertView;
    }


    ///////////////////////////////////// show UI
    private void showRecvTxtMessage(final IMMessage message, ViewHolderRecvTxt holder) {
        // getView only routes TXT messages here, so the cast holds. Null or empty content becomes
        // an empty string, which still overwrites any text left on a recycled row.
        IMTxtMessageBody body = (IMTxtMessageBody) message.getMessageBody();
        String str = body.getContent();
        if (TextUtils.isEmpty(str)) {
            str = "";
        }

        // NORMAL content is set as plain text. Any other content type is parsed as rich text with
        // blue links, gray body text and a click handler that ignores link taps.
        if (body.getContentType() == IMTxtMessageBody.TxtMessageContentType.NORMAL) {
            holder.tv_content.setText(str);
        } else {
            holder.tv_content.setRichText(str);
            holder.tv_content.setLinkColor(mContext.getResources().getColor(R.color.blue_n));
            holder.tv_content.setCommonColor(Color.GRAY);
            holder.tv_content.SetClickListener(new RichTextView.IClickListener() {
                @Override
                public void OnClick(String url) {
                }
            });
        }

        // Returning true consumes the long press even when no listener is set.
        holder.tv_content.setOnLongClickListener(new OnLongClickListener() {//长按事件
            @Override
            public boolean onLongClick(View v) {
                if (mMsgItemLongClickListener != null) {
                    mMsgItemLongClickListener.onMessageLongClick(message, v);
                }
                return true;
            }
        });
        // A new touch counter is attached on every bind, so double-tap state never carries over
        // from the message a recycled row showed before.
        holder.tv_content.setOnTouchListener(new onDoubleClick());
    }

    private void showSendTxtMessage(final IMMessage message, ViewHolderSendTxt holder) {
        // Renders the same way as the received case, but without swapping empty content for an
        // empty string. The spinner and retry icon are then set from the message status.
        IMTxtMessageBody body = (IMTxtMessageBody) message.getMessageBody();
        String str = body.getContent();
        if (body.getContentType() == IMTxtMessageBody.TxtMessageContentType.NORMAL) {
            holder.tv_content.setText(str);
        } else {
            holder.tv_content.setRichText(str);
            holder.tv_content.setLinkColor(mContext.getResources().getColor(R.color.blue_n));
            holder.tv_content.setCommonColor(Color.GRAY);
            holder.tv_content.SetClickListener(new RichTextView.IClickListener() {
                @Override
                public void OnClick(String url) {
                }
            });
        }

        holder.tv_content.setOnLongClickListener(new OnLongClickListener() {//长按事件
            @Override
            public boolean onLongClick(View v) {
                if (mMsgItemLongClickListener != null) {
                    mMsgItemLongClickListener.onMessageLongClick(message, v);
                }
                return true;
            }
        });
        holder.tv_content.setOnTouchListener(new onDoubleClick());
        setSendStatus(message, holder.pb_sending, holder.iv_status);
    }

    /**
     * Maps the emoji's content path to a local mipmap resource named after the file: the part
     * between the last slash and the last dot, with _gif added for GIF bodies. For example,
     * content emoji/smile.png gives smile, or smile_gif for a GIF.
     */
    private void showRecvEmojiMessage(final IMMessage message, final ViewHolderRecvEmoji holderRecvEmoji) {
        IMEmojiMessageBody body = (IMEmojiMessageBody) message.getMessageBody();
        String content = body.getContent();
        if (TextUtils.isEmpty(content)) {
            content = "";
        } else {
            // The content must have a dot after its last slash. Otherwise the end index falls
            // before the start index and substring throws.
            content = content.substring(content.lastIndexOf("/") + 1, content.lastIndexOf("."));
            if (body.getType() == IMEmojiMessageBody.EmojiMessageContentType.GIF) {
                content += "_gif";
            }
        }
        // getIdentifier returns 0 when no mipmap has that name. The image view then keeps whatever
        // it showed before; an empty name also takes this path.
        int id = mContext.getResources().getIdentifier(content, "mipmap", mContext.getPackageName());
        if (id != 0) {
            holderRecvEmoji.iv_content.setImageResource(id);
        }
        // Taps on the emoji go to the host as a message click, with the emoji view as the anchor.
        holderRecvEmoji.iv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgItemClickListener != null) {
                    mMsgItemClickListener.onMessageClick(message, v);
                }
            }
        });
        holderRecvEmoji.iv_content.setOnLongClickListener(new OnLongClickListener() {//长按事件
            @Override
            public boolean onLongClick(View v) {
                if (mMsgItemLongClickListener != null) {
                    mMsgItemLongClickListener.onMessageLongClick(message, v);
                }
                return true;
            }
        });

    }


    /**
     * Uses the same lookup as the received emoji, but empty content gets no special case here. The
     * content must be present and must have a dot after its last slash.
     */
    private void showSendEmojiMessage(final IMMessage message, ViewHolderSendEmoji holderSendEmoji) {
        IMEmojiMessageBody body = (IMEmojiMessageBody) message.getMessageBody();
        String content = body.getContent();
        content = content.substring(content.lastIndexOf("/") + 1, content.lastIndexOf("."));
        if (body.getType() == IMEmojiMessageBody.EmojiMessageContentType.GIF) {
            content += "_gif";
        }
        int id = mContext.getResources().getIdentifier(content, "mipmap", mContext.getPackageName());
        if (id != 0) {
            holderSendEmoji.iv_content.setImageResource(id);
        }
        holderSendEmoji.iv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgItemClickListener != null) {
                    mMsgItemClickListener.onMessageClick(message, v);
                }
            }
        });
        holderSendEmoji.iv_content.setOnLongClickListener(new OnLongClickListener() {//长按事件
            @Override
            public boolean onLongClick(View v) {
                if (mMsgItemLongClickListener != null) {
                    mMsgItemLongClickListener.onMessageLongClick(message, v);
                }
                return true;
            }
        });
        setSendStatus(message, holderSendEmoji.pb_sending, holderSendEmoji.iv_status);

    }

    /**
     * setImgWAndH handles the size, the image loading and the tap-to-enlarge handler; only the
     * long press is added here.
     */
    private void showRecvImgMessage(final IMMessage message, ViewHolderRecvImage holder) {
        final IMImgMessageBody body = (IMImgMessageBody) message.getMessageBody();
        setImgWAndH(holder.rl_content, holder.iv_content, body);
        holder.rl_content.setOnLongClickListener(new OnLongClickListener() {//长按事件
            @Override
            public boolean onLongClick(View v) {
                if (mMsgItemLongClickListener != null) {
                    mMsgItemLongClickListener.onMessageLongClick(message, v);
                }
                return true;
            }
        });
    }

    /**
     * Sent images add delivery status on top of the received-image binding.
     */
    private void showSendImgMessage(final IMMessage message, ViewHolderSendImage holder) {
        final IMImgMessageBody body = (IMImgMessageBody) message.getMessageBody();
        setImgWAndH(holder.rl_content, holder.iv_content, body);
        setSendStatus(message, holder.pb_sending, holder.iv_status);
        holder.rl_content.setOnLongClickListener(new OnLongClickListener() {//长按事件
            @Override
            public boolean onLongClick(View v) {
                if (mMsgItemLongClickListener != null) {
                    mMsgItemLongClickListener.onMessageLongClick(message, v);
                }
                return true;
            }
        });
    }

    private void showSendAudioMessage(final IMMessage message, final ViewHolderSendAudio holder) {
        IMAudioMessageBody body = (IMAudioMessageBody) message.getMessageBody();
        setAudioLengthAndWidth(holder.rl_audio, holder.tv_length, body);
        // The status icon is handed to AudioPlayClickListener here, while the received case passes
        // null, since received rows have no such icon.
        holder.rl_audio.setOnClickListener(new AudioPlayClickListener(message, holder.iv_voice, holder.iv_status, this));
        holder.rl_audio.setOnLongClickListener(new OnLongClickListener() {//长按事件
            @Override
            public boolean onLongClick(View v) {
                if (mMsgItemLongClickListener != null) {
                    mMsgItemLongClickListener.onMessageLongClick(message, v);
                }
                return true;
            }
        });
        setSendStatus(message, holder.pb_sending, holder.iv_status);
    }

    private void showRecvAudioMessage(final IMMessage message, final ViewHolderRecvAudio holder) {
        IMAudioMessageBody body = (IMAudioMessageBody) message.getMessageBody();
        setAudioLengthAndWidth(holder.rl_audio, holder.tv_length, body);
        holder.rl_audio.setOnClickListener(new AudioPlayClickListener(message, holder.iv_voice, null, this));
        // The played flag is read as 0 for unheard and 1 for heard. Any other value leaves the
        // unread dot as the recycled row had it.
        int isPlayed = message.getPlayed();
        if (isPlayed == 0) {
            holder.iv_unread.setVisibility(View.VISIBLE);
        } else if (isPlayed == 1) {
            holder.iv_unread.setVisibility(View.GONE);
        }
        // On received audio the spinner tracks the download that downAudio starts, through the
        // DOWN_ING status.
        setRecvStatus(message, holder.pb_sending);
        holder.rl_audio.setOnLongClickListener(new OnLongClickListener() {//长按事件
            @Override
            public boolean onLongClick(View v) {
                if (mMsgItemLongClickListener != null) {
                    mMsgItemLongClickListener.onMessageLongClick(message, v);
                }
                return true;
            }
        });
    }

    private void showRecvNotificationMsg(final IMMessage message, final ViewHolderRecvNotification holder) {
        // The content type is compared against the text body's constants. Empty content sets
        // nothing, and so does a type that is neither RICHTXT nor NORMAL.
        IMNotificationMessageBody body = (IMNotificationMessageBody) message.getMessageBody();
        String str = body.getContent();
        if (!StringUtils.isEmpty(str)) {
            if (body.getContentType() == IMTxtMessageBody.TxtMessageContentType.RICHTXT) {
                holder.tv_content.setRichText(str);
                holder.tv_content.setLinkColor(mContext.getResources().getColor(R.color.blue_n));
                // Plain notification text uses the light text color resource, where chat bubbles
                // use Color.GRAY.
                holder.tv_content.setCommonColor(mContext.getResources().getColor(R.color.text_light_n));
                holder.tv_content.SetClickListener(new RichTextView.IClickListener() {
                    @Override
                    public void OnClick(String url) {
                    }
                });
            } else if (body.getContentType() == IMTxtMessageBody.TxtMessageContentType.NORMAL) {
                holder.tv_content.setText(str);
            }
        }
    }

    private void showRecvCardMsg(final IMMessage message, ViewHolderRecvCard holder) {
        // The thumbnail is hidden when there is none; otherwise it loads as a square at the card
        // thumb dimension. Title and content are plain text, and both tap and long press on the
        // card go to the host with the message.
        IMCardMessageBody body = (IMCardMessageBody) message.getMessageBody();
        String thumb = body.getThumb();
        if (TextUtils.isEmpty(thumb)) {
            holder.iv_thumb.setVisibility(View.GONE);
        } else {
            // getDimensionPixelOffset turns the dimension into whole pixels, which is also the
            // size the loader decodes to.
            int width = mContext.getResources().getDimensionPixelOffset(R.dimen.hermes_width_card_thumb);
            ImageOptions options = new ImageOptions.Builder().setImageSize(new ImageOptions.ImageSize(width, width)).build();
            ImageLoader.displayImage(thumb, holder.iv_thumb, options);
            holder.iv_thumb.setVisibility(View.VISIBLE);
        }
        holder.tv_title.setText(body.getTitle());
        holder.tv_content.setText(body.getContent());

        holder.rl_card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgItemClickListener != null) {
                    mMsgItemClickListener.onMessageClick(message, v);
                }
            }
        });
        holder.rl_card.setOnLongClickListener(new OnLongClickListener() {//长按事件
            @Override
            public boolean onLongClick(View v) {
                if (mMsgItemLongClickListener != null) {
                    mMsgItemLongClickListener.onMessageLongClick(message, v);
                }
                return true;
            }
        });
    }

    /**
     * Same binding as the received card plus delivery status; the two differ only in holder type
     * and in the status views.
     */
    private void showSendCardMsg(final IMMessage message, ViewHolderSendCard holder) {
        IMCardMessageBody body = (IMCardMessageBody) message.getMessageBody();
        String thumb = body.getThumb();
        if (TextUtils.isEmpty(thumb)) {
            holder.iv_thumb.setVisibility(View.GONE);
        } else {
            int width = mContext.getResources().getDimensionPixelOffset(R.dimen.hermes_width_card_thumb);
            ImageOptions options = new ImageOptions.Builder().setImageSize(new ImageOptions.ImageSize(width, width)).build();
            ImageLoader.displayImage(thumb, holder.iv_thumb, options);
            holder.iv_thumb.setVisibility(View.VISIBLE);
        }
        holder.tv_title.setText(body.getTitle());
        holder.tv_content.setText(body.getContent());
        holder.rl_card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMsgItemClickListener != null) {
                    mMsgItemClickListener.onMessageClick(message, v);
                }
            }
        });
        holder.rl_card.setOnLongClickListener(new OnLongClickListener() {//长按事件
            @Override
            public boolean onLongClick(View v) {
                if (mMsgItemLongClickListener != null) {
                    mMsgItemLongClickListener.onMessageLongClick(message, v);
                }
                return true;
            }
        });
        setSendStatus(message, holder.pb_sending, holder.iv_status);
    }


    /**
     * Shows a timestamp on the first row, and on any row whose creation time
     * TimeUtils.isCloseEnough does not judge close to the previous row's, so a run of nearby
     * messages shares one header. It reads messageList directly, so position must index that list,
     * and create_at must be non-null on both messages.
     */
    private void showTimeStamp(IMMessage message, int position, ViewHolder holder) {
        if (holder == null || holder.tv_timestamp == null) {
            return;
        }
        // The first row has no earlier message, so it always shows its time.
        if (position == 0) {
            holder.tv_timestamp.setText(TimeUtils.getFormatDateTime(TimeUtils.format(message.getCreate_at())));
            holder.tv_timestamp.setVisibility(View.VISIBLE);
        } else {
            if (TimeUtils.isCloseEnough(message.getCreate_at().getTime(),
                    messageList.get(position - 1).getCreate_at().getTime())) {
                holder.tv_timestamp.setVisibility(View.GONE);
            } else {
                holder.tv_timestamp.setText(TimeUtils.getFormatDateTime(TimeUtils.format(message.getCreate_at())));
                holder.tv_timestamp.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Own avatars load from the owner's URL, with the home icon shown while loading; an empty
     * owner URL leaves the image as it was. Other senders are checked against the custom waiter
     * and the system secretary by both role and user id, and for those two the avatar string names
     * a local drawable, not a URL. Everyone else loads from the sender's URL, and the default head
     * icon is used when that URL is empty.
     */
    private void showAvatar(final IMMessage message, final ViewHolder holder) {
        if (holder != null && holder.iv_head != null) {
            // The click callback says whether the avatar is the owner's, so the host can tell its
            // own profile from another user's.
            holder.iv_head.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAvatarClickListener != null) {
                        mAvatarClickListener.onAvaterClick(message, getMsgDirect(message) == SEND);
                    }
                }
            });
            if (getMsgDirect(message) == SEND) {
                if (!TextUtils.isEmpty(mOwner.getAvatar())) {
                    int width = mContext.getResources().getDimensionPixelOffset(R.dimen.hermes_width_avatar);
                    ImageOptions options = new ImageOptions.Builder()
                            .setImageOnLoading(R.mipmap.hermes_ic_head_home)
                            .setImageSize(new ImageOptions.ImageSize(width, width))
                            .build();
                    ImageLoader.displayImage(mOwner.getAvatar(), holder.iv_head, options);
                }
            } else {
                User sendUser = message.getSendUser();
                // getSendUser must be non-null on received messages; its role and id pick the
                // branch below.
                long userId = sendUser.getUser_id();
                IMConstants.IMMessageUserRole role = sendUser.getRole();
                // Both role and id must match, so another user who happens to have the same id but
                // a different role gets a normal avatar.
                if ((mCustomWaiter.getRole() == role) && (mCustomWaiter.getUser_id() == userId)) {
                    if (!StringUtils.isEmpty(mCustomWaiter.getAvatar())) {
                        // getIdentifier gives 0 for an unknown drawable name, and then no image is
                        // set.
                        final int id = mContext.getResources().getIdentifier(mCustomWaiter.getAvatar(), "drawable", mContext.getPackageName());
                        if (id != 0) {
                            // Local drawables are queued with post, so the image is set later on
                            // the UI thread instead of during this getView call.
                            holder.iv_head.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.iv_head.setImageDrawable(ContextCompat.getDrawable(mContext, id));
                                }
                            });
                        }
                    } else {
                        holder.iv_head.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.iv_head.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.hermes_ic_head_home));
                            }
                        });
                    }

                } else if ((mSystemSecretary.getRole() == role) && (mSystemSecretary.getUser_id() == userId)) {
                    if (!StringUtils.isEmpty(mSystemSecretary.getAvatar())) {
                        final int id = mContext.getResources().getIdentifier(mSystemSecretary.getAvatar(), "drawable", mContext.getPackageName());
                        if (id != 0) {
                            holder.iv_head.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.iv_head.setImageDrawable(ContextCompat.getDrawable(mContext, id));
                                }
                            });
                        }
                    } else {
                        holder.iv_head.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.iv_head.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.hermes_ic_head_home));
                            }
                        });
                    }

                } else {
                    // Ordinary senders: the URL is loaded square at the avatar dimension, without
                    // the loading placeholder the owner's avatar uses.
                    String sendUserAvatar = message.getSendUser().getAvatar();
                    if (!TextUtils.isEmpty(sendUserAvatar)) {
                        int width = mContext.getResources().getDimensionPixelOffset(R.dimen.hermes_width_avatar);
                        ImageOptions options = new ImageOptions.Builder()
                                .setImageSize(new ImageOptions.ImageSize(width, width))
                                .build();
                        ImageLoader.displayImage(message.getSendUser().getAvatar(), holder.iv_head, options);
                    } else {
                        holder.iv_head.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.iv_head.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.hermes_ic_head_home));
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * show user type
     */
    private void showGroupTypeAndName(IMMessage message, TextView tv_type, TextView tv_name) {
        // Returns early when the layout lacks either view, as the notification layout does.
        if (tv_type == null || tv_name == null)
            return;
        tv_name.setText(message.getSendUser().getName());
        tv_name.setVisibility(View.VISIBLE);

        // Each role picks a label and a badge background: TEACHER orange, STUDENT blue, and
        // INSTITUTION, KEFU and ANONYMOUS green. A role not listed keeps the empty label and
        // resource 0, and setBackgroundResource(0) removes the background.
        IMConstants.IMMessageUserRole role = message.getSendUser().getRole();
        String usertype = "";
        int resID = 0;
        switch (role) {
            case TEACHER:
                usertype = "老师";
                resID = R.drawable.hermes_bg_orange;
                break;
            case STUDENT:
                usertype = "学生";
                resID = R.drawable.hermes_bg_blue;
                break;
            case INSTITUTION:
                usertype = "机构";
                resID = R.drawable.hermes_bg_green;
                break;
            case KEFU:
                usertype = "客服";
                resID = R.drawable.hermes_bg_green;
                break;
            case ANONYMOUS:
                usertype = "匿名";
                resID = R.drawable.hermes_bg_green;
                break;
        }
        tv_type.setText(usertype);
        tv_type.setBackgroundResource(resID);
        tv_type.setVisibility(View.VISIBLE);
    }

    /**
     * Taps on the failure icon ask the host to resend through onRetryMsgClick. The icon is made
     * visible by setSendStatus only for failed statuses, but the handler is bound on every sent
     * row.
     */
    private void setRetryMessage(final IMMessage message, ImageView iv_status) {
        if (iv_status != null) {
            iv_status.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMsgItemClickListener != null) {
                        mMsgItemClickListener.onRetryMsgClick(message);
                    }
                }
            });
        }
    }

    /**
     * Maps the status to the spinner and the failure icon. In-progress statuses show only the
     * spinner, success hides both, and failure shows only the icon. Send and download statuses are
     * treated alike, and any other status leaves both views as the recycled row had them.
     */
    private void setSendStatus(IMMessage message, ProgressBar pb, ImageView iv) {
        IMConstants.IMMessageStatus status = message.getStatus();
        switch (status) {
            case SENDING:
            case DOWN_ING:
                pb.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                break;
            case SEND_SUCC:
            case DOWN_SUCC:
                pb.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
                break;
            case SEND_FAIL:
            case DOWN_FAIL:
                pb.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Drives only the spinner on received rows: it is visible while the status is SENDING or
     * DOWN_ING and hidden for every other status.
     */
    private void setRecvStatus(IMMessage message, ProgressBar pb) {
        IMConstants.IMMessageStatus status = message.getStatus();
        switch (status) {
            case SENDING:
            case DOWN_ING:
                pb.setVisibility(View.VISIBLE);
                break;
            case SEND_SUCC:
            case DOWN_SUCC:
                pb.setVisibility(View.GONE);
                break;
            case SEND_FAIL:
            case DOWN_FAIL:
                pb.setVisibility(View.GONE);
            default:
                pb.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Direction depends only on comparing the owner's user id with the message's sender id; the
     * chat type plays no part.
     */
    private int getMsgDirect(IMMessage msg) {
        return mOwner.getUser_id() == msg.getSender() ? SEND : RECV;
    }

    /**
     * ListView calls this to decide which recycled views may be reused at a position. It returns
     * -1 for the empty placeholder row and for message types with no mapping, and otherwise the
     * same constant as getTypeByMessage.
     */
    @Override
    public int getItemViewType(int position) {
        int item_view_type;
        IMMessage message = getItem(position);

        if (message == null) {
            item_view_type = -1;
        } else {
            IMConstants.IMMessageType type = message.getMsg_t();
            int direct = getMsgDirect(message);

            switch (type) {
                case TXT:
                    item_view_type = direct == RECV ? MSG_TYPE_RECV_TXT : MSG_TYPE_SEND_TXT;
                    break;
                case IMG:
                    item_view_type = direct == RECV ? MSG_TYPE_RECV_IMG : MSG_TYPE_SEND_IMG;
                    break;
                case AUDIO:
                    item_view_type = direct == RECV ? MSG_TYPE_RECV_AUDIO : MSG_TYPE_SEND_AUDIO;
                    break;
                case LOCATION:
                    item_view_type = direct == RECV ? MSG_TYPE_RECV_LOCATION : MSG_TYPE_SEND_LOCATION;
                    break;
                case NOTIFICATION:
                    item_view_type = direct == RECV ? MSG_TYPE_RECV_NOTIFICATION : MSG_TYPE_SEND_NOTIFICATION;
                    break;
                case CARD:
                    item_view_type = direct == RECV ? MSG_TYPE_RECV_CARD : MSG_TYPE_SEND_CARD;
                    break;
                case EMOJI:
                    item_view_type = direct == RECV ? MSG_TYPE_RECV_EMOJI : MSG_TYPE_SEND_EMOJI;
                    break;
                default:
                    item_view_type = -1;
                    break;
            }
        }

        return item_view_type;
    }

    /**
     * Same mapping as getItemViewType but without the null check, so message must be non-null.
     * getView calls it only when the list is non-empty.
     */
    public int getTypeByMessage(IMMessage message) {
        int item_view_type;
        IMConstants.IMMessageType type = message.getMsg_t();
        int direct = getMsgDirect(message);

        switch (type) {
            case TXT:
                item_view_type = direct == RECV ? MSG_TYPE_RECV_TXT : MSG_TYPE_SEND_TXT;
                break;
            case IMG:
                item_view_type = direct == RECV ? MSG_TYPE_RECV_IMG : MSG_TYPE_SEND_IMG;
                break;
            case AUDIO:
                item_view_type = direct == RECV ? MSG_TYPE_RECV_AUDIO : MSG_TYPE_SEND_AUDIO;
                break;
            case LOCATION:
                item_view_type = direct == RECV ? MSG_TYPE_RECV_LOCATION : MSG_TYPE_SEND_LOCATION;
                break;
            case NOTIFICATION:
                item_view_type = direct == RECV ? MSG_TYPE_RECV_NOTIFICATION : MSG_TYPE_SEND_NOTIFICATION;
                break;
            case CARD:
                item_view_type = direct == RECV ? MSG_TYPE_RECV_CARD : MSG_TYPE_SEND_CARD;
                break;
            case EMOJI:
                item_view_type = direct == RECV ? MSG_TYPE_RECV_EMOJI : MSG_TYPE_SEND_EMOJI;
                break;
            default:
                item_view_type = -1;
                break;
        }

        return item_view_type;
    }

    /**
     * This must cover every value getItemViewType returns other than -1, which are the fourteen
     * constants 0 through 13.
     */
    @Override
    public int getViewTypeCount() {
        return 14;
    }

    @Override
    public int getCount() {
        // Reports one row for an empty list, so getView can draw the placeholder there.
        int count = messageList.size();
        return count == 0 ? 1 : messageList.size();
    }

    @Override
    public IMMessage getItem(int i) {
        // Returns null for the placeholder row of an empty list. For a non-empty list, an
        // out-of-range index throws from List.get.
        int count = messageList.size();
        return count == 0 ? null : messageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, so an id follows the row position, not the message.
        return i;
    }

    /**
     * Downloads a received voice clip into the app's audio folder, with the file name made from
     * the clip's URL. A body with an empty URL, or a clip already on disk, leaves the message
     * unchanged. Otherwise the status becomes DOWN_ING, an empty target file is created, and the
     * network helper fills it. Success records the file path and DOWN_SUCC, failure deletes the
     * partial file and sets DOWN_FAIL, and both redraw the list.
     */
    public void downAudio(final IMMessage message) {
        try {
            IMAudioMessageBody body = (IMAudioMessageBody) message.getMessageBody();
            if (!TextUtils.isEmpty(body.getUrl())) {
                // The same relative path is built here and for the new file below, so the exists
                // check finds a clip that an earlier call already downloaded.
                File file = BJFileManager.getInstance(mContext)
                        .getFile("/audio/" + Utils.generatorNameFromUrl(body.getUrl()), false);
                if (!file.exists()) {
                    // The status is set before the request starts, so the next redraw shows the
                    // spinner through setRecvStatus. This method does not trigger that redraw
                    // itself.
                    message.setStatus(IMConstants.IMMessageStatus.DOWN_ING);
                    final File downFile = BJFileManager.getInstance(mContext)
                            .createNewFile("/audio/" + Utils.generatorNameFromUrl(body.getUrl()));
                    RequestParams params_download = new RequestParams();
                    params_download.setUrl(body.getUrl());
                    INetRequestListener listener = new INetRequestListener() {
                        @Override
                        public void onSuccess(IBaseModel result, Map responseHeaders, RequestParams params) {
                            ((IMAudioMessageBody) message.getMessageBody())
                                    .setFile(downFile.getAbsolutePath());
                            message.setStatus(IMConstants.IMMessageStatus.DOWN_SUCC);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(NetResponseError error, RequestParams params) {
                            // Deleting the file keeps a failed download from passing the exists
                            // check next time, so a later call downloads again.
                            downFile.delete();
                            message.setStatus(IMConstants.IMMessageStatus.DOWN_FAIL);
                            notifyDataSetChanged();
                        }
                    };
                    IMEnvironment.getInstance().getNetWorkUtil()
                            .doDownloadResource(params_download, listener, downFile);
                }
            }
        } catch (IOException e) {
            // An IOException from getFile or createNewFile is only logged, and no callback runs.
            e.printStackTrace();
        }
    }


    /**
     * Scales an image bubble so each side stays between 40 and 160 dp while keeping the body's
     * aspect ratio. It loads the local file if one exists, or the URL otherwise, and opens a
     * one-picture browser on tap.
     */
    private void setImgWAndH(final RelativeLayout rl, CommonImageView iv, final IMImgMessageBody body) {
        String url = body.getUrl();
        String file = body.getFile();
        int width = body.getWidth();
        int height = body.getHeight();

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        // radio is width over height. It is used both to rescale the other side while clamping and
        // as the image view's aspect ratio.
        float radio = (float) width / (float) height;
        int max_width = Utils.dip2px(mContext, IMG_MAX_WIDTH);
        int max_height = Utils.dip2px(mContext, IMG_MAX_HEIGHT);
        int min_width = Utils.dip2px(mContext, IMG_MIN_WIDTH);
        int min_height = Utils.dip2px(mContext, IMG_MIN_HEIGHT);
        // radio > 1 宽 >高
        // radio < 1 宽  < 高
        if (height < min_height) {
            // The clamps run in order: minimum height, minimum width, maximum width, maximum
            // height, and each one rescales the other side by radio. Example, with dip2px mapping
            // 160 to 320 and 40 to 80: a 1000 by 500 image has radio 2, is cut to width 320 and
            // height 160, and passes the remaining checks.
            height = min_height;
            width = (int) (height * radio);
        }
        if (width < min_width) {
            width = min_width;
            height = (int) (width / radio);
        }
        if (width > max_width) {
            width = max_width;
            height = (int) (width / radio);
        }
        if (height > max_height) {
            height = max_height;
            width = (int) (height * radio);
        }
        // A very thin image can end below a minimum after the maximum clamps, and these lines
        // raise it back. Example: 30 by 600 has radio 0.05; the minimum width makes it 80 by 1600,
        // the maximum height makes it 16 by 320, and here the width goes back to 80, giving 80 by
        // 320.
        params.width = width >= min_width ? width : min_width;
        params.height = height >= min_height ? height : min_height;
        // The new size is applied through post, so it takes effect in a later UI-thread pass, not
        // during this getView call.
        rl.post(new Runnable() {
            @Override
            public void run() {
                rl.setLayoutParams(params);
            }
        });
        // A local file that exists wins over the URL, and only the URL path gets a placeholder.
        // With neither, nothing is loaded. The loader size uses width and height as they stood
        // before the final minimum check, so it can be smaller than the bubble.
        File imgFile = TextUtils.isEmpty(file) ? null : new File(file);
        if (imgFile != null && imgFile.exists()) {
            ImageOptions options = new ImageOptions.Builder()
                    .setImageSize(new ImageOptions.ImageSize(width, height))
                    .build();
            ImageLoader.displayImage(imgFile, iv, options);
        } else if (!TextUtils.isEmpty(url)) {
            ImageOptions options = new ImageOptions.Builder()
                    .setImageOnEmpty(R.mipmap.hermes_ic_img_placeholder)
                    .setImageSize(new ImageOptions.ImageSize(width, height))
                    .build();
            ImageLoader.displayImage(url, iv, options);
        }
        // The aspect ratio comes from the body's original size, not from the clamped one.
        iv.setAspectRatio(radio);
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap target is worked out again at click time, since the body's file may have
                // been set after this row was bound. An existing local file is passed as a file
                // URI; a missing or empty path falls back to the remote URL.
                String filepath = body.getFile();
                String url;
                File file = null;
                if (!TextUtils.isEmpty(filepath)) {
                    file = new File(filepath);
                }
                if (TextUtils.isEmpty(filepath)) {
                    url = body.getUrl();
                } else if (file != null && file.exists()) {
                    url = Uri.fromFile(file).toString();
                } else {
                    url = body.getUrl();
                }
                if (!TextUtils.isEmpty(url)) {
                    // The browser gets a single-image data source, start index 0 and the body's
                    // original size, not the clamped bubble size.
                    BJPicturesBrowserActivity.startBrowser(mContext, new ImgLarge(1, url),
                            0, body.getWidth(), body.getHeight());
                }
            }
        });
    }

    /**
     * Labels the clip with its length in seconds followed by a double-quote mark, and widens the
     * bubble with it. Under ten seconds the width is 72 dp plus 8 dp per second, for example 5
     * seconds gives 112 dp. From ten seconds up it grows 8 dp per ten-second band, from 152 dp for
     * 10 to 19 seconds up to 184 dp for 50 seconds and more.
     */
    private void setAudioLengthAndWidth(final RelativeLayout view, TextView tv_length, final IMAudioMessageBody body) {
        int length = body.getLength();
        tv_length.setText(length + "\"");
        int width;
        if (length < 10) {
            width = Utils.dip2px(mContext, DEFAULT_AUDIO_LEN + length * DEFAULT_AUDIO_ADD);
        } else if (length < 20) {
            width = Utils.dip2px(mContext, 152);
        } else if (length < 30) {
            width = Utils.dip2px(mContext, 160);
        } else if (length < 40) {
            width = Utils.dip2px(mContext, 168);
        } else if (length < 50) {
            width = Utils.dip2px(mContext, 176);
        } else {
            width = Utils.dip2px(mContext, 184);
        }
        // The layout params object is changed in place and applied again through post, so the
        // parent lays out again with the new width.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Data source for the picture browser that holds one URL; getCount reports 1 and every
     * position returns that URL.
     */
    private class ImgLarge implements BJPicturesBrowserActivity.BJPicturesDataSource {

        private String url;
        private int count;

        public ImgLarge(int count, String url) {
            this.count = count;
            this.url = url;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public String getItemImageUrl(int position) {
            return url;
        }
    }

    public void setOnMsgItemClickListener(onMsgItemClickListener l) {
        mMsgItemClickListener = l;
    }

    /**
     * Implemented by the host: onMessageClick for emoji and card taps, and onRetryMsgClick for
     * taps on a sent message's status icon.
     */
    public interface onMsgItemClickListener {
        void onMessageClick(IMMessage message, View view);

        void onRetryMsgClick(IMMessage message);
    }

    public void setOnMsgItemLongClickListener(onMsgItemLongClickListener l) {
        mMsgItemLongClickListener = l;
    }

    /**
     * Fired on long press of any message bubble except notifications, with the pressed view as the
     * anchor.
     */
    public interface onMsgItemLongClickListener {
        void onMessageLongClick(IMMessage message, View view);
    }

    public void setOnAvatarClickListener(onAvatarClickListener l) {
        mAvatarClickListener = l;
    }

    /**
     * isSend is true when the tapped avatar belongs to the owner.
     */
    public interface onAvatarClickListener {
        void onAvaterClick(IMMessage message, boolean isSend);
    }

    /**
     * Base holder for the views that most row layouts share. Both are checked for null before use,
     * because the notification layout leaves iv_head unset and the empty default row has no holder
     * at all.
     */
    public static class ViewHolder {
        public CommonImageView iv_head;
        public TextView tv_timestamp;
    }

    /**
     * Sent rows add the delivery spinner and the failure icon used by setSendStatus and
     * setRetryMessage.
     */
    public static class ViewHolderSend extends ViewHolder {
        public ImageView iv_status;
        public ProgressBar pb_sending;
    }

    /**
     * Received rows add the group-chat role badge and sender name; layouts that do not set them
     * leave these null.
     */
    public static class ViewHolderRecv extends ViewHolder {
        public TextView tv_type;
        public TextView tv_name;
    }

    public static final class ViewHolderRecvTxt extends ViewHolderRecv {
        public RichTextView tv_content;
    }

    public static final class ViewHolderRecvEmoji extends ViewHolderRecv {
        public GifImageView iv_content;
    }

    public static final class ViewHolderSendEmoji extends ViewHolderSend {
        public GifImageView iv_content;
    }


    public static final class ViewHolderSendTxt extends ViewHolderSend {
        public RichTextView tv_content;
    }

    public static final class ViewHolderRecvImage extends ViewHolderRecv {
        public RelativeLayout rl_content;
        public CommonImageView iv_content;
    }

    public static final class ViewHolderSendImage extends ViewHolderSend {
        public RelativeLayout rl_content;
        public CommonImageView iv_content;
    }

    /**
     * Received audio keeps its own spinner field, since sent rows get theirs from ViewHolderSend.
     */
    public static final class ViewHolderRecvAudio extends ViewHolderRecv {
        public RelativeLayout rl_audio;
        public ImageView iv_voice;
        public TextView tv_length;
        public ImageView iv_unread;
        public ProgressBar pb_sending;
    }

    public static final class ViewHolderSendAudio extends ViewHolderSend {
        public RelativeLayout rl_audio;
        public ImageView iv_voice;
        public TextView tv_length;
    }

    /**
     * Used for notifications in both directions. Only tv_timestamp and tv_content are set, so the
     * avatar, type and name fields stay null.
     */
    public static final class ViewHolderRecvNotification extends ViewHolderRecv {
        public RichTextView tv_content;
    }

    public static final class ViewHolderRecvCard extends ViewHolderRecv {
        public RelativeLayout rl_card;
        public CommonImageView iv_thumb;
        public TextView tv_title;
        public TextView tv_content;
    }

    public static final class ViewHolderSendCard extends ViewHolderSend {
        public RelativeLayout rl_card;
        public CommonImageView iv_thumb;
        public TextView tv_title;
        public TextView tv_content;
    }

    /**
     * Counts finger-down events on a text bubble and opens its full text in FullScreenTextActivity
     * when a second press comes within 1000 ms of the first. The counter resets after every second
     * press, whether or not it opened anything. So presses at 0 and 600 ms open the text, while
     * presses at 0 and 1500 ms do not, and the next press starts a new pair.
     */
    class onDoubleClick implements OnTouchListener {
        int count = 0;
        int firClick = 0;
        int secClick = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                count++;
                if (count == 1) {
                    // The casts keep only the low 32 bits of the clock, but int subtraction still
                    // gives the right gap for any interval under about 24 days.
                    firClick = (int) System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = (int) System.currentTimeMillis();
                    if (secClick - firClick < 1000) {
                        // The cast depends on this listener being attached only to the text
                        // bubbles.
                        TextView textView = (TextView) v;
                        String text = textView.getText().toString();
                        FullScreenTextActivity.startFullScreenText(mContext, text);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
            }
            // Returning false leaves the event unconsumed, so the view's own click and long-press
            // handling still runs.
            return false;
        }
    }
}
