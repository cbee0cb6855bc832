/*
 * Shows chat conversations as rows with name, avatar and unread count, plus hospital, title,
 * department and fee when the user is a doctor. Each bind asks the local database for the doctor
 * by username. A found doctor fills the row and starts an avatar request. A database error posts a
 * message to handler, which runs loadDoctorInfo: that fetches the doctor through ChatDataManager,
 * fills the row, caches the bitmap and inserts the doctor through doctorDao. conversations is what
 * getCount and getConversation read. allConversations is the unfiltered baseline that
 * ConversationFilter searches. Each holder records the username it was last bound to, and some
 * late callbacks compare against it before writing.
 */
package com.bratetor.zhongyujiaoyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.R;
import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.manager.DatabaseHelper;
import com.bratetor.zhongyujiaoyu.callback.DocPicCallback;
import com.bratetor.zhongyujiaoyu.callback.DoctorCallback;
import com.bratetor.zhongyujiaoyu.callback.DoctorOperationCallback;
import com.bratetor.zhongyujiaoyu.callback.ImageCallback;
import com.bratetor.zhongyujiaoyu.callback.PairCallback;
import com.bratetor.zhongyujiaoyu.callback.TextCallback;
import com.bratetor.zhongyujiaoyu.model.DocCmPic;
import com.bratetor.zhongyujiaoyu.model.DoctorInfo;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.bratetor.zhongyujiaoyu.until.UserDisplayUtils;
import com.bratetor.zhongyujiaoyu.until.VolleyUility;
import com.bratetor.zhongyujiaoyu.widget.EaseConversationList;
import com.bratetor.zhongyujiaoyu.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConversationAdapter extends ArrayAdapter {
    private static final String TAG = "ChatAllHistoryAdapter";
    protected int timeTextColor;
    protected int subTextColor;
    protected int textColor;
    protected int textSize;
    protected int avatarSize;
    protected float scale;

    private List<EMConversation> conversations;
    private List<EMConversation> allConversations;
    private EaseConversationList.ConversationListListener listener;
    private Context context;
    private Activity activity;
    private ConversationFilter filter;
    private boolean filtering;
    private ImageLoader imageLoader;
    /**
     * Shared cache from ChatDataManager, keyed by doctor username and filled whenever a doctor's
     * avatar bitmap loads.
     */
    private Map<String,Bitmap> bitmapCache;
    private Bitmap placeholderBitmap;
    private String lastDoctorUsername;
    private DatabaseHelper doctorDao;
    /**
     * Shared by all rows, so it holds the picture record from whichever loadDoctorInfo callback
     * ran last.
     */
    DocCmPic currentDocPic;
    /**
     * Built without a Looper argument, so it handles messages on the thread that constructed the
     * adapter. A what 1 message carries a ConversationMessage and starts loadDoctorInfo for that
     * row.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    ConversationMessage receive=(ConversationMessage) msg.obj;
                    String  username=receive.username;
                    ConversationViewHolder holder=receive.holder;
                    Log.e(username,String.valueOf(holder));
                    loadDoctorInfo(username,holder);
            }

        }
    };

    @Override
    public Object getItem(int position) {
       return getConversation(position);
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    /**
     * Positions past the end return null instead of throwing; position must not be negative.
     */
    public EMConversation getConversation(int position)
    {
        if (position < this.conversations.size()) {
            return this.conversations.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * context must be an Activity, since it is cast, and objects must hold EMConversation items.
     * allConversations starts as a separate copy, so refilling conversations during filtering
     * keeps the full list.
     */
    public ConversationAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.context=context;
        this.activity=(Activity)context;
        this.bitmapCache= ChatDataManager.getInstance().getBitmapCache();
        this.imageLoader= Zhongyu.getInstance().getImageLoader();
        this.doctorDao= AppRegistry.getInstance().getDbHelper();
        this.conversations = objects;
        this.allConversations = new ArrayList<>();
        this.allConversations.addAll(objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ConversationViewHolder holder;
        if (convertView == null)
        {
            holder = new ConversationViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_conversation_item, parent, false);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.unreadView = (TextView)convertView.findViewById(R.id.unread_msg_number);
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.avatar);
            holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.list_itease_layout);
            holder.hospitalView=(TextView)convertView.findViewById(R.id.hospital);
            holder.departmentView=(TextView)convertView.findViewById(R.id.department);
            holder.moneyView=(TextView)convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ConversationViewHolder)convertView.getTag();
        }
        // A recycled row may have shown another conversation, so the background, username and
        // avatar tag are reset on each bind. The tag later holds the avatar picture URL.
        holder.itemLayout.setBackgroundResource(R.drawable.ease_mm_listitem);
        EMConversation conversation = getConversation(position);
        String username = conversation.getUserName();
        // A late look-up for the conversation this recycled row showed before writes nothing here.
        holder.username = username;
        holder.avatarView.setTag(null);
        // Group and chat-room rows use the group icon and the locally known name, falling back to
        // the username when the group or room is unknown or the room name is empty.
        if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
            conversation.getUserName();
            holder.avatarView.setImageResource(R.drawable.ease_group_icon);
            EMGroup group = EMClient.getInstance().groupManager().getGroup(username);
            holder.nameView.setText(group != null ? group.getGroupName() : username);
        } else if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
            holder.avatarView.setImageResource(R.drawable.ease_group_icon);
            EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(username);
            holder.nameView.setText(room != null&&!TextUtils.isEmpty(room.getName()) ? room.getName() : username);
        } else {
            UserDisplayUtils.setUserAvatar(getContext(), username, holder.avatarView);
            UserDisplayUtils.setUserNick(username, holder.nameView);
        }

        // INVISIBLE keeps the badge's space, so the name does not shift between rows with and
        // without unread messages.
        if (conversation.getUnreadMsgCount() > 0) {
            // show unread message count
            holder.unreadView.setText(String.valueOf(conversation.getUnreadMsgCount()));
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.INVISIBLE);
        }
        holder.nameView.setTextColor(textColor);
        if (textSize != 0) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // The database callbacks write into this holder while it still shows this conversation.
        final ConversationViewHolder boundHolder = holder;
        // The look-up runs on every bind, so scrolling repeats it for each row that comes into
        // view.
        AppRegistry.getInstance().getDbHelper().queryDoctor(username, new DoctorCallback() {
            @Override
            public void onDoctorSelected(DoctorInfo doctorInfo) {
                if (doctorInfo!= null) {
                    lastDoctorUsername = doctorInfo.getUsername();
                    boundHolder.nameView.setText(doctorInfo.getNickname());
                    boundHolder.hospitalView.setText(doctorInfo.getHos()+"\t"+doctorInfo.getTitle());
                    boundHolder.departmentView.setText(doctorInfo.getGrouptitle());
                    boundHolder.moneyView.setText(String.valueOf(doctorInfo.getExpenses()));
                    // The shared name map links the conversation username to the doctor's
                    // nickname.
                    ChatDataManager.getInstance().getNameMap().put(username, doctorInfo.getNickname());
                    AppRegistry.getInstance().getDocCmPicStore().requestPicUrl(doctorInfo.getUmid(), new PairCallback() {
                        @Override
                        public void onResult(String username, final String picUrl) {
                            // The tag is set only while the holder still shows this conversation;
                            // the image request below is made in either case.
                            if (conversation.getUserName().equals(boundHolder.username)) boundHolder.avatarView.setTag(picUrl);
                            imageLoader.get(picUrl, VolleyUility.getTagImageListenerToGetBitmap(boundHolder.avatarView, new ImageCallback() {
                                @Override
                                public void onLoadFailed() {

                                }

                                @Override
                                public void onImageLoaded(String imageUrl, Bitmap bitmap) {
                                    // The bitmap is cached under the doctor's username, the same
                                    // key that loadDoctorInfo uses.
                                    ChatDataManager.getInstance().getBitmapCache().put(doctorInfo.getUsername(), bitmap);
                                }
                            }));
                        }
                    });
                }
                else{
                    Log.e("noData","no");
                }
            }

            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onError(String error) {
                Log.e("Database","error");
                // not cached locally: load the doctor's info from the server on the main thread
                final ConversationMessage conversationMessage=new ConversationMessage();
                conversationMessage.holder=boundHolder;
                conversationMessage.username=username;
                Message message=new Message();
                message.obj=conversationMessage;
                message.what=1;
                // Message has one obj slot, so the holder and username travel together in a
                // ConversationMessage.
                handler.sendMessage(message);
            }
        });

         return convertView;
    }
    /**
     * Fetches the doctor through ChatDataManager and fills the row only if holder.username still
     * equals username. Then it fetches the picture record by umid, loads the image into the
     * avatar, and caches the bitmap. The doctor is inserted through doctorDao only inside the
     * image-loaded callback, so it is stored only after its picture has loaded.
     */
    private void loadDoctorInfo(String username, final ConversationViewHolder holder){

        ChatDataManager.getInstance().loadDoctorList(username, new DoctorOperationCallback() {
            @Override
            public void onDoctorSelected(final DoctorInfo doctorInfo) {
                if (doctorInfo!= null) {
                    Log.e("docinfo","!null");
                    lastDoctorUsername = doctorInfo.getUsername();
                    // The holder may have been rebound while the request ran; this check stops a
                    // stale doctor from overwriting another conversation's row.
                    if (username.equals(holder.username)) {
                        holder.nameView.setText(doctorInfo.getNickname());
                        holder.hospitalView.setText(doctorInfo.getHos()+"\t"+doctorInfo.getTitle());
                        holder.departmentView.setText(doctorInfo.getGrouptitle());
                        holder.moneyView.setText(String.valueOf(doctorInfo.getExpenses()));
                    }
                    ChatDataManager.getInstance().getNameMap().put(username, doctorInfo.getNickname());
                    ChatDataManager.getInstance().fetchUserPicture(doctorInfo.getUmid(), new DocPicCallback() {
                        @Override
                        public void onPicSelected(DocCmPic docCmPic) {
                            // The record is kept in the shared field, and the URL passed to the
                            // image loader below is read back from it.
                            currentDocPic=docCmPic;
                            if (username.equals(holder.username)) holder.avatarView.setTag(currentDocPic.getPicUrl());
                            Log.e("docCmPics.getPicUrl()",currentDocPic.getPicUrl());
                            Zhongyu.getInstance().getImageLoader().get(currentDocPic.getPicUrl(), VolleyUility.getTagImageListenerToGetBitmap(holder.avatarView, new ImageCallback() {

                                @Override
                                public void onLoadFailed() {

                                }

                                @Override
                                public void onImageLoaded(String imageUrl, Bitmap bitmap) {
                                    bitmapCache.put(doctorInfo.getUsername(), bitmap);
                                    doctorDao.insertDoctor(doctorInfo, new TextCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d("INSERT", "SUC");
                                        }

                                        @Override
                                        public void onError(String errorMessage) {

                                        }
                                    });
                                }
                            }));
                        }
                    });
                }
                else{
                    Log.e("isDoctor   ???","no");
                }
            }

            // Invalid data and errors are only logged, so the row keeps whatever the earlier bind
            // put there.
            @Override
            public void onInvalidData(String message) {
                Log.e("isDoctor  Datatype ???","no");
            }

            @Override
            public void onError(String messages) {
                Log.e("isDoctor  isError ???",messages);
            }
        });
    }

    /**
     * Caches the row's views so a recycled row needs no findViewById calls.
     */
    private static class ConversationViewHolder
    {
        CircleImageView avatarView;
        LinearLayout itemLayout;
        TextView nameView;
        TextView unreadView;
        public TextView hospitalView;
        public TextView departmentView;
        public TextView moneyView;
        /**
         * The conversation username this row was last bound to; callbacks compare it before
         * writing into the row.
         */
        String username;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Outside filtering, whatever conversations now holds becomes the new search baseline.
        // During publishResults it holds only the matches, and copying it then would shrink the
        // baseline.
        if(!filtering){
            allConversations.clear();
            allConversations.addAll(conversations);
            filtering = false;
        }
    }

    @Override
    public Filter getFilter() {
        // Created once and kept. It holds the allConversations list itself, which
        // notifyDataSetChanged refills in place, so later data changes reach the filter.
        if (filter == null) {
            filter = new ConversationFilter(allConversations);
        }
        return filter;
    }

    private class ConversationFilter extends Filter {

        /**
         * This is allConversations, so a non-empty prefix searches all conversations, not just the
         * rows currently shown, and never the list that publishResults refills.
         */
        List<EMConversation> conversations = null;

        public ConversationFilter(List<EMConversation> conversationList) {
            conversations = conversationList;
        }

        /**
         * Runs off the main thread and only builds a result list; the displayed list changes later
         * in publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (conversations == null) {
                conversations = new ArrayList<>();
            }

            // An empty prefix returns the baseline list itself, which restores all conversations.
            if (prefix == null || prefix.length() == 0) {
                results.values = allConversations;
                results.count = allConversations.size();
            } else{
                String prefixString = prefix.toString();
                final int count = conversations.size();
                final List<EMConversation> newValues = new ArrayList<EMConversation>();

                for (int i=0;i<count;i++) {
                    final EMConversation conversation = conversations.get(i);
                    String username = conversation.getUserName();
                    // For a group known locally, the group name is matched instead of the
                    // username. The match is case-sensitive on the whole name or any
                    // space-separated word: group name "Team Blue" with prefix "Bl" fails on the
                    // whole name and matches on "Blue".
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(username);
                    if(group != null){
                        username = group.getGroupName();
                    }else{
                        UserDisplayUtils.getUserInfo(username);
                    }

                    if(!username.startsWith(prefixString)) {
                        final String[] words = username.split(" ");
                        final int wordCount = words.length;

                        //Start at index 0, in case username starts with space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(conversation);
                                break;
                            }
                        }
                    }else{
                        newValues.add(conversation);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();

            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // getCount and getConversation read this list, so clearing and refilling it is what
            // changes the rows. Values are added only when non-null.
            ConversationAdapter.this.conversations.clear();
            if(filterResults.values != null)
                ConversationAdapter.this.conversations.addAll((List<EMConversation>) filterResults.values);

            // With matches, filtering is set around the refresh so the baseline keeps the full
            // list. With none, the list is invalidated, which does not go through the overridden
            // notifyDataSetChanged.
            if (filterResults.count > 0) {
                filtering = true;
                notifyDataSetChanged();
                filtering = false;
            } else {
                notifyDataSetInvalidated();
            }
        }
    }


    /**
     * Each setter stores a value read by rows bound after the call. textColor is applied on every
     * bind, and textSize only when it is non-zero.
     */
    public void setTextColor(int textColor){
        this.textColor = textColor;
    }

    public void setSubTextColor(int subTextColor){
        this.subTextColor = subTextColor;
    }

    public void setTimeTextColor(int timeTextColor){
        this.timeTextColor = timeTextColor;
    }

    public void setTextSize(int textSize){
        this.textSize = textSize;
    }

    public void setAvatarSize(int avatarSize){
        this.avatarSize = avatarSize;
    }

    public void setScale(float scale){
        this.scale = scale;
    }

    public void setListener(EaseConversationList.ConversationListListener listener){
        this.listener = listener;
    }
    /**
     * Pairs a row holder with the username it was bound to, as the obj of a what 1 message for
     * handler.
     */
    private class ConversationMessage{
        private ConversationViewHolder holder;

        String username;
    }

}
