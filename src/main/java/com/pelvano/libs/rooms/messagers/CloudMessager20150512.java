/*
 * Connects a shared whiteboard classroom to a BaseMessager in both directions. Local actions such
 * as strokes, erasing, images, page changes, undo/redo, magic faces and authority changes are
 * wrapped in YMessage objects that carry the room's lesson id and classroom info, then sent
 * through the messager. Incoming messages reach onEventOccur, which passes the ServerToMessage to
 * the abstract process method. TeachingMessager applies remote drawing, paging and authority
 * commands to the room's current board and redraws the canvas. HandingMessager reacts to the
 * all-users-online command and to entering, start-mute and reject text commands.
 */
package com.pelvano.libs.rooms.messagers;

import android.graphics.Color;
import android.util.Log;

import com.pelvano.libs.android.ICallback;
import com.pelvano.libs.android.IEventListener;
import com.pelvano.libs.business.models.ServerToMessage;
import com.pelvano.libs.draws.ICanvas;
import com.pelvano.libs.draws.shapes.Area;
import com.pelvano.libs.draws.shapes.BaseShape;
import com.pelvano.libs.draws.shapes.EraseShape;
import com.pelvano.libs.draws.shapes.ImageShape;
import com.pelvano.libs.draws.shapes.PathShape;
import com.pelvano.libs.draws.shapes.Position;
import com.pelvano.libs.im.BaseMessager;
import com.pelvano.libs.myenum.AuthType;
import com.pelvano.libs.myenum.CommandType;
import com.pelvano.libs.myenum.DominType;
import com.pelvano.libs.myenum.UserType;
import com.pelvano.libs.rooms.CloudBoard;
import com.pelvano.libs.rooms.CloudRoom;
import com.pelvano.libs.ucpaas.common.JsonMap;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the outgoing send logic shared by both nested handlers; each concrete subclass only
 * supplies process for incoming traffic, and the room passed at construction is the target of
 * every update.
 */
public  abstract class CloudMessager20150512 extends CloudMessager implements IEventListener<BaseMessager.YMessage>
{
    /**
     * Shared by every instance and used only when sending; it always writes three fraction digits
     * and at least one integer digit, so 0.5 becomes "0.500" and 12.34567 becomes "12.346".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.000");
    /**
     * Channel used by every innerSend method; it can be replaced later through setBaseMessager.
     */
    private BaseMessager messager;
    /**
     * Supplies lessonId and classroomInfo for each outgoing message and receives every incoming
     * board, page and authority change.
     */
    protected final CloudRoom room;
    /**
     * Written by TeachingMessager when a semicolon-separated text command is split;
     * HandingMessager declares locals with the same names, so it never touches these fields.
     */
    String   name  = null;
    String[] msg   = null;
    /**
     * Both arguments are stored as given; the room cannot change afterwards, but the messager can.
     */
    public CloudMessager20150512(BaseMessager messager, CloudRoom room)
    {
        this.messager = messager;
        this.room = room;
    }

    /**
     * Only sends made after this call use the new messager.
     */
    public void setBaseMessager(BaseMessager messager)
    {
        this.messager = messager;
    }

    /**
     * Reads lessonId and classroomInfo from the room on every call, so a later change to
     * room.classroomInfo (for example through setAut) shows up in the next message built.
     */
    private BaseMessager.YMessage getYMessage(CommandType command, DominType domin, Object content)
    {
        BaseMessager.YMessage m = new BaseMessager.YMessage(
            this.room.lessonId,
            command,
            domin,
            content,
            room.classroomInfo);
        return m;
    }

    /**
     * Handles commands that arrive during teaching and mirrors them onto the local room and
     * canvas.
     */
    public static class TeachingMessager extends CloudMessager20150512
    {
        private final String TAG = "TeachingMessager";

        public TeachingMessager(BaseMessager messager, CloudRoom room)
        {
            super(messager, room);
        }

        private int reconnectNumber = 0;

        private boolean isEndLession;

        /**
         * Chooses one branch per command by comparing the CommandType's toString() with
         * messageInfo.command; structured commands come first and all other commands fall through
         * to the text handling at the end.
         */
        @Override
        protected void process(Object sender, ServerToMessage messageInfo)
        {
            // Null input returns at once, before any field of messageInfo is read.
            if (null == messageInfo)
                return;
            // The content map holds "path" as alternating x,y values joined by commas, and "color"
            // as hex digits without a leading '#'.
            if (CommandType.Type_draw_pencil.toString().equals(messageInfo.command))
            {
                JsonMap<String, Object> map = messageInfo.msg.getJsonMap("content");

                String message = map.getStringNoNull("path");
                // The '#' is added here because innerSendDrawShape sends getLocalColor16() without
                // it; for example "FF0000" becomes "#FF0000", opaque red. Color.parseColor throws
                // IllegalArgumentException if the text is not a colour it accepts.
                int color = Color.parseColor("#" + map.getStringNoNull("color"));
                Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u5bf9\u65b9\u7ed8\u56fe: " + message);
                String[] t = message.split(",");
                // Integer division pairs the tokens: "0.100,0.200,0.300,0.400" gives 4 tokens and
                // 2 points, (0.1,0.2) and (0.3,0.4); a fifth, unpaired token would be dropped.
                Position[] points = new Position[t.length / 2];
                for (int i = 0; i < points.length; i++)
                {
                    points[i] = new Position(Double.parseDouble(t[i * 2]), Double.parseDouble(t[i * 2 + 1]));
                }
                // The stroke width comes from the local PATH_SHAPE_BUILDER, not from the message,
                // so a remote stroke is drawn at whatever size is set locally.
                BaseShape shapes = new PathShape(points, color, room.PATH_SHAPE_BUILDER.getFontSize());
                // Stored under the sender's userID, which is the key that the undo and redo
                // branches below pass to the board.
                room.getCurrentBoard().addRemote(shapes, messageInfo.info.userID);
                room.getCanvas().redraw(true);
            }
            else
                if (CommandType.Type_draw_picture.toString().equals(messageInfo.command))
                {
                    JsonMap<String, Object> map = messageInfo.msg.getJsonMap("content");
                    String url = map.getStringNoNull("url");
                    String page = map.getStringNoNull("page");
                    String width = map.getStringNoNull("width");
                    String height = map.getStringNoNull("height");
                    Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u5bf9\u65b9\u63d2\u56fe: " + map);
                    // Switching boards before getCurrentBoard() below puts the image on the page
                    // that was named. The sender writes getCurrentBoardIndex() - 1 into this
                    // field, and that value is used here without adjustment.
                    int index = Integer.parseInt(page);
                    room.setRemoteBoardIndex(index);
                    // The Area is built from 0,0 and each size times 1000, cut down to an int:
                    // "0.500" gives 500, "0.3337" gives 333, and the "1" sent for an image with no
                    // target gives 1000.
                    final ImageShape image = new ImageShape(room, url,
                        "\u6b63\u5728\u63a5\u6536\u56fe\u7247...",
                        new Area(0, 0, (int) (Double.parseDouble(width) * 1000), (int) (Double.parseDouble(height) * 1000)));
                    // Captured as final so the cache callbacks update this board even if the
                    // current board changes before the image has loaded.
                    final CloudBoard b = room.getCurrentBoard();
                    b.addRemote(image, messageInfo.info.userID);
                    // Both callbacks mark the image's layer as changed and redraw; the second one
                    // also stores the string it receives as the image's alt text first.
                    room.getImageCache().set(
                        url,
                        new ICallback<String>()
                        {
                            @Override
                            public void callback(String context)
                            {
                                // layerIndex is read when the callback runs. Marking the layer
                                // changed makes the next redraw repaint it instead of reusing what
                                // it drew before.
                                b.getLayersData()[image.layerIndex].setChanged();
                                room.getCanvas().redraw(true);
                            }
                        },
                        new ICallback<String>()
                        {
                            @Override
                            public void callback(String context)
                            {
                                image.setAltText(context);
                                b.getLayersData()[image.layerIndex].setChanged();
                                room.getCanvas().redraw(true);
                            }
                        });
                    // This redraw runs at once, before any cache callback, so the placeholder text
                    // shows while the image is pending.
                    room.getCanvas().redraw(true);
                }
                else
                    if (CommandType.Type_draw_courseware.toString().equals(messageInfo.command))
                    {
                        // The sender's startPageIndex is not part of this payload, so the position
                        // is worked out only from the local board count.
                        List<String> list = messageInfo.msg.getList_String("content");
                        Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u5bf9\u65b9\u63d2\u5165\u8bfe\u4ef6: " + list.toString());
                        int firstCoursewareIndex = room.getTotalBoardSize();
                        int pageIndex = room.getTotalBoardSize();
                        for (String string : list)
                        {
                            room.addRemoteBoardPage(pageIndex);
                            room.setRemoteBoardIndex(pageIndex);
                            final ImageShape image = new ImageShape(room, string,
                                "\u6b63\u5728\u63a5\u6536\u8bfe\u4ef6...",
                                new Area(0, 0, 1000, 1000));
                            final CloudBoard b = room.getCurrentBoard();
                            // Unlike the other remote shapes, this one is added without a userID.
                            b.addRemote(image);
                            room.getImageCache().set(
                                string,
                                new ICallback<String>()
                                {
                                    @Override
                                    public void callback(String context)
                                    {
                                        b.getLayersData()[image.layerIndex].setChanged();
                                        room.getCanvas().redraw(true);
                                    }
                                },
                                new ICallback<String>()
                                {
                                    @Override
                                    public void callback(String context)
                                    {
                                        image.setAltText(context);
                                        b.getLayersData()[image.layerIndex].setChanged();
                                        room.getCanvas().redraw(true);
                                    }
                                });
                            // Moves to the next index so each URL lands on its own new page.
                            pageIndex++;
                        }
                        // go back to the first page of the inserted courseware
                        room.setRemoteBoardIndex(firstCoursewareIndex);
                        room.getCanvas().redraw(true);
                    }
                    else
                    {
                        // Every remaining command carries a plain string as its content.
                        String content = messageInfo.msg.getStringNoNull("content");

                        if (CommandType.Type_page_add.toString().equals(messageInfo.command))
                        {
                            Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u6dfb\u52a0\u9875: " + content);
                            // Integer.parseInt throws NumberFormatException if the content is not
                            // an integer; innerSendAddBoard sends an int, so the two match.
                            room.addRemoteBoardPage(Integer.parseInt(content));
                        }
                        else
                            if (CommandType.Type_page_delete.toString().equals(messageInfo.command))
                            {
                                Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u5220\u9664\u5f53\u524d\u9875: " + content);
                                room.removeRemoteBoardPage(Integer.parseInt(content));
                            }
                            else
                                if (CommandType.Type_page_goToPage.toString().equals(messageInfo.command))
                                {
                                    Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u79fb\u52a8\u81f3\u9875: " + content);
                                    room.setRemoteBoardIndex(Integer.parseInt(content));
                                }
                                else
                                    if (CommandType.Type_draw_eraser.toString().equals(messageInfo.command))
                                    {
                                        Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u5bf9\u65b9\u64e6\u9664: " + content);
                                        // Uses the same x,y comma format as a pencil path, but the
                                        // content is the bare string with no colour, and the width
                                        // comes from the local ERASE_SHAPE_BUILDER.
                                        String[] t = content.split(",");
                                        Position[] points = new Position[t.length / 2];
                                        for (int i = 0; i < points.length; i++)
                                        {
                                            points[i] = new Position(Double.parseDouble(t[i * 2]), Double
                                                .parseDouble(t[i * 2 + 1]));
                                        }
                                        BaseShape shapes = new EraseShape(points, room.ERASE_SHAPE_BUILDER.getFontSize());
                                        room.getCurrentBoard().addRemote(shapes, messageInfo.info.userID);
                                        room.getCanvas().redraw(true);
                                    }
                                    else
                                        if (CommandType.Type_auth_authDraw.toString().equals(messageInfo.command))
                                        {
                                            // Content "1" grants drawing (AuthType_2); any other
                                            // value, including "0" from innerSendAuth, sets
                                            // AuthType_3.
                                            String message = null;
                                            if ("1".equals(content))
                                            {
                                                Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]////\u5bf9\u65b9\u6388\u6743: " + message);
                                                setAut(message, AuthType.AuthType_2);

                                            }
                                            else
                                            {
                                                Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u5bf9\u65b9//\u53d6\u6d88\u6388\u6743: " + message);
                                                setAut(message, AuthType.AuthType_3);
                                            }
                                        }
                                        else
                                            if (CommandType.Type_auth_acceptSpeaker.toString().equals(messageInfo.command))
                                            {
                                                // innerAcceptSpeaker sends an AuthType's toString(),
                                                // so this branch is taken only when that text is
                                                // exactly "1"; only then is the local user type
                                                // changed as well.
                                                String message = null;
                                                if ("1".equals(content))
                                                {
                                                    Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]////\u63a5\u53d7\u4e3b\u8bb2\u4eba\u8eab\u4efd: " + message);
                                                    room.classroomInfo.usertype = UserType.UserType_1;
                                                    setAut(message, AuthType.AuthType_1);
                                                }
                                                else
                                                {
                                                    Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u5bf9\u65b9//\u62d2\u7edd\u4e3b\u8bb2\u4eba\u8eab\u4efd: " + message);
                                                    setAut(message, AuthType.AuthType_0);
                                                }

                                            }
                                            else
                                                if (CommandType.Type_auth_authSpeaker.toString().equals(messageInfo.command))
                                                {
                                                    // The content is not checked here; every authSpeaker
                                                    // command sets AuthType_4.
                                                    String message = null;
                                                    Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]////\u6388\u6743\u4e3b\u8bb2\u4eba\u8eab\u4efd: " + message);
                                                    setAut(message, AuthType.AuthType_4);
                                                }
                                                else
                                                    if (CommandType.Type_draw_clear.toString().equals(messageInfo.command))
                                                    {
                                                        Log.i(
                                                            TAG,
                                                            "TeachingMessager[\u6388\u8bfe\u72b6\u6001]\u6e05\u7a7a\u4e91\u6559\u5ba4\uff1a");
                                                        // The room clears its boards itself; no redraw call
                                                        // follows here, unlike the undo, redo and eraser
                                                        // branches.
                                                        room.clearRemoteBoards();
                                                    }
                                                    else
                                                        if (CommandType.Type_draw_undo.toString().equals(messageInfo.command))
                                                        {
                                                            Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u64a4\u9500\u7ed8\u5236: ");
                                                            // Undo and redo act only on shapes stored under the
                                                            // sender's userID, so one user cannot undo another
                                                            // user's strokes.
                                                            room.getCurrentBoard().cancelRemoteLastDraw(messageInfo.info.userID);
                                                            room.getCanvas().redraw(true);
                                                        }
                                                        else
                                                            if (CommandType.Type_draw_redo.toString().equals(messageInfo.command))
                                                            {
                                                                Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u6062\u590d\u6700\u8fd1\u64a4\u9500\u7ed8\u5236: ");
                                                                room.getCurrentBoard().redoRemoteLastDraw(messageInfo.info.userID);
                                                                room.getCanvas().redraw(true);
                                                            }
                                                            else
                                                                if (CommandType.Type_server_userOffline.toString().equals(messageInfo.command))
                                                                {
                                                                    Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u5bf9\u65b9\u9000\u51fa\u6559\u5ba4: ");
                                                                    // The sender info of the offline message is passed
                                                                    // to listeners unchanged.
                                                                    room.eventPartnerExt.fire(this, messageInfo.info);
                                                                }
                                                                else
                                                                    if (CommandType.Type_draw_magicface.toString().equals(messageInfo.command))
                                                                    {
                                                                        Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u9b54\u6cd5\u8868\u60c5: " + content);
                                                                        // The content is the id sent by innerSendMagicface.
                                                                        room.eventMagicface.fire(this, content);
                                                                    }
                                                                    else
                                                                    {
                                                                        // The text command fallback. A message1 that
                                                                        // contains ';' is read as name;time;text: for
                                                                        // "t1;1500;C,blue", name is "t1", the time is 1500
                                                                        // and message is "C,blue". Without ';', message
                                                                        // keeps its starting value.
                                                                        String message = "ss";
                                                                        String   message1 = "ddd";
                                                                        
                                                                        if(-1 < message1.indexOf(";")){
                                                                            msg = message1.split(";");
                                                                            message = msg[2];

                                                                            name = msg[0];
                                                                            // While the room is reading text, commands from any
                                                                            // sender other than "room" never run at once: each
                                                                            // one is either queued or dropped, and processing
                                                                            // stops either way.
                                                                            if (room.isReadText() &&!"room".equals(sender))
                                                                            {
                                                                                // The comparison is strict: with lastLlineTime 1500,
                                                                                // a time of 1501 is queued with its full raw text
                                                                                // and a time of 1500 is dropped. Long.valueOf throws
                                                                                // NumberFormatException if the time field is not
                                                                                // numeric.
                                                                                if (room.lastLlineTime < Long.valueOf(msg[1]))
                                                                                {
                                                                                    room.list_cacher_data.add(message1);
                                                                                    Log.i(
                                                                                        "yimi.libs",
                                                                                        "TeachingMessager[\u63e1\u624b\u72b6\u6001]: \u6709\u6548\u7684\u547d\u4ee4\u300b\u300b\u300b\u5047\u5982\u7f13\u5b58 \u7b49\u5f85\u64cd\u4f5c");
                                                                                    return;
                                                                                }
                                                                                else
                                                                                {
                                                                                    Log.i(
                                                                                        TAG,
                                                                                        "TeachingMessager[\u63e1\u624b\u72b6\u6001]: \u65e0\u6548\u7684\u547d\u4ee4\u300b\u300b\u300b\u300b\u5ffd\u7565\u4e0d\u8ba1");
                                                                                    return;
                                                                                }
                                                                            }
                                                                        }
                                                                        // Only the "room" sender can start a download, and
                                                                        // only when the classroom type is neither "T" nor
                                                                        // "A".
                                                                        if ("room".equals(sender)
                                                                              && message.startsWith("SYSTEM:LESSON:URL:")
                                                                              && !"T".equals(room.classroomInfo.type)
                                                                              && !"A".equals(room.classroomInfo.type))
                                                                        {
                                                                            Log.i("yimi.libs", "[\u63e1\u624b\u72b6\u6001]\u8bfe\u5802\u5f55\u64ad\u6587\u4ef6url: " + message);
                                                                            if (message.indexOf("URL:") > 0)
                                                                            {
                                                                                String urls = message.split("URL:")[1];
                                                                                room.downloadTxt(urls);
                                                                            }
                                                                        }
                                                                        else
                                                                            if (message.startsWith("C,"))
                                                                            {
                                                                                Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u5bf9\u65b9\u8bbe\u7f6e\u989c\u8272: " + message);
                                                                                if (message.startsWith("C,black"))
                                                                                {
                                                                                    room.setRemoteColor(0xFF000000, name);
                                                                                }
                                                                                else
                                                                                    if (message.startsWith("C,blue"))
                                                                                    {
                                                                                        room.setRemoteColor(0xFF0000FF, name);
                                                                                    }
                                                                                    else
                                                                                        if (message.startsWith("C,green"))
                                                                                        {
                                                                                            room.setRemoteColor(0xFF00FF00, name);
                                                                                        }
                                                                                        else
                                                                                        {
                                                                                            room.setRemoteColor(0xFFFF0000, name);
                                                                                        }
                                                                            }
                                                                            else
                                                                            {
                                                                                // Anything else is only logged and has no effect on
                                                                                // the room.
                                                                                Log.i(
                                                                                    TAG,
                                                                                    "TeachingMessager[\u6388\u8bfe\u72b6\u6001]\u65e0\u6548\u547d\u4ee4: " + message);
                                                                            }
                                                                    }
                    }
        }

        /**
         * Stores the type in classroomInfo before firing, so listeners see the new authority when
         * they read the classroomInfo they receive.
         */
        private void setAut(String message, AuthType type)
        {
            room.classroomInfo.authType = type;
            room.eventPartnerSetEnable.fire(this, room.classroomInfo);

        }
    }

    /**
     * Handles the entry handshake phase: who is entering, whether the mute lesson starts or is
     * refused, and lesson recording URLs.
     */
    public static class HandingMessager extends CloudMessager20150512
    {
        private final String TAG = "HandingMessager";

        public HandingMessager(BaseMessager messager, CloudRoom room)
        {
            super(messager, room);
        }

        @Override
        protected void process(Object sender, ServerToMessage messageInfo)
        {
            // The content is read for every command but is only used in the log line below.
            String page = messageInfo.msg.getStringNoNull("content");
            if (CommandType.Type_server_allUsersOnline.toString().equals(messageInfo.command))
            {
                Log.i(TAG, "[\u6388\u8bfe\u72b6\u6001]\u6dfb\u52a0\u9875: " + page);
                // allUsersOnline always fires false here; the START_MUTE branch below is the one
                // that fires true.
                room.eventPartnerStartMuteLesson.fire(this, false);
                
            }
            else
            {
                String message = "ss";
                String message1 = "ddd";
                // These locals hide the outer name and msg fields, so nothing done here is visible
                // to other calls.
                String   name = null;
                String[] msg  = null;
                if (-1 < message1.indexOf(";"))
                {
                    
                    msg = message1.split(";");
                    message = msg[2];
                    
                    name = msg[0];
                    // Same rule as in TeachingMessager: while text is being read, a non-room
                    // command that is newer than lastLlineTime is queued, an older or equal one is
                    // dropped, and either way processing stops.
                    if (room.isReadText() &&!"room".equals(sender))
                    {
                        if (room.lastLlineTime < Long.valueOf(msg[1]))
                        {
                            room.list_cacher_data.add(message1);
                            Log.i("yimi.libs", "HandingMessager[\u63e1\u624b\u72b6\u6001]: \u6709\u6548\u7684\u547d\u4ee4\u300b\u300b\u300b\u5047\u5982\u7f13\u5b58 \u7b49\u5f85\u64cd\u4f5c");
                            return;
                        }
                        else
                        {
                            Log.i("yimi.libs", "HandingMessager[\u63e1\u624b\u72b6\u6001]: \u65e0\u6548\u7684\u547d\u4ee4\u300b\u300b\u300b\u300b\u5ffd\u7565\u4e0d\u8ba1");
                            return;
                        }
                    }
                }

                // "INT,abc,def" splits into ["INT","abc","def"] and fires {name, "abc", "def"} to
                // eventPartnerEntering.
                if (message.startsWith("INT,"))
                {
                    String[] t = message.split(",");
                    if (t.length >= 2)
                    {
                        Log.i(TAG, "[\u63e1\u624b\u72b6\u6001]\u5bf9\u65b9INT\u8fdb\u5165\uff0c\u7b49\u5f85\u6211\u786e\u8ba4: " + message);
                        room.eventPartnerEntering.fire(this, new String[] { name, t[1], t[2] });
                    }
                    else
                    {
                        Log.i(TAG, "[\u63e1\u624b\u72b6\u6001]\u8fc7\u65f6\u547d\u4ee4\uff1a" + message);
                    }
                }
                else
                    if (message.startsWith("INTREV,"))
                    {
                        // split drops trailing empty strings, so "INTREV," gives only ["INTREV"];
                        // it is then padded to [INTREV, null, "http//"], and listeners receive
                        // null as the second value.
                        String[] t = message.split(",");
                         Log.i(TAG, "[\u63e1\u624b\u72b6\u6001]\u5bf9\u65b9INTREV\u5df2\u8fdb\u5165\uff0c\u53cc\u65b9\u63e1\u624b\u6210\u529f: " + message);
                        if (t.length < 3)
                        {
                            // Arrays.copyOf fills the new slots with null before the third slot is
                            // set to the default.
                            t = Arrays.copyOf(t, 3);
                            t[2] = "http//";
                        }
                        room.eventPartnerEntering.fire(this, new String[] { name, t[1], t[2] });
                    }
                    else
                        if (message.startsWith("START_MUTE,") || message.startsWith("START_MUTE"))
                        {
                            Log.i(TAG, "[\u63e1\u624b\u72b6\u6001]\u5bf9\u65b9\u8bf7\u6c42\u5f00\u59cb\u4e0a\u8bfe: " + message);
                            room.eventPartnerStartMuteLesson.fire(this, true);
                        }
                        else
                            if (message.startsWith("REJECT,") || message.startsWith("REJECT"))
                            {
                                Log.i(TAG, "[\u63e1\u624b\u72b6\u6001]\u5bf9\u65b9\u7981\u6b62\u526f\u5b66\u751f\u8fdb\u5165\u6559\u5ba4: " + message);
                                // A reject stops the mute lesson only when the classroom type is
                                // neither "A" nor "T"; otherwise it is only logged.
                                if (!"A".equals(room.classroomInfo.type) && !"T".equals(room.classroomInfo.type))
                                {
                                    room.eventPartnerStartMuteLesson.fire(this, false);
                                }
                            }
                            else
                                if ("room".equals(sender) && message.startsWith("SYSTEM:LESSON:URL:"))
                                {
                                    if (!"T".equals(room.classroomInfo.type) && !"A".equals(room.classroomInfo.type))
                                    {
                                        Log.i("yimi.libs", "[\u63e1\u624b\u72b6\u6001]\u8bfe\u5802\u5f55\u64ad\u6587\u4ef6url: " + message);
                                        if (message.indexOf("URL:") > 0)
                                        {
                                            String urls = message.split("URL:")[1];
                                            room.downloadTxt(urls);
                                        }
                                    }

                                }

            }

        }
    }

    /**
     * The payload is the lesson id itself; it goes out through sendNow rather than send, as does
     * the exit message.
     */
    @Override
    protected void innerSendEntering()
    {
        BaseMessager.YMessage m = getYMessage(
            CommandType.Type_client_enterRoom,
            DominType.Type_client,
            room.lessonId);
        messager.sendNow(m, false);
    }

    @Override
    protected void innerSendExitRoom()
    {
        BaseMessager.YMessage m = getYMessage(
            CommandType.Type_client_exitRoom,
            DominType.Type_client,
            room.lessonId);
        messager.sendNow(m, false);
    }

    /**
     * Nothing is sent; only a log entry records that the handshake finished.
     */
    @Override
    protected void innerSendBothEntering()
    {
        Log.i("yimi.libs", "[\u63e1\u624b\u72b6\u6001]\u5bf9\u65b9\u5df2\u8fdb\u5165\uff0c\u53cc\u65b9\u63e1\u624b\u6210\u529f: INTREV");
    }
    
    /**
     * EraseShape is tested first, so an eraser goes out as an eraser command even if it is also a
     * PathShape. A shape of any other type sends nothing.
     */
    @Override
    protected void innerSendDrawShape(BaseShape shape, ICanvas canvas)
    {
        if (shape instanceof EraseShape)
        {
            Position[] points = ((EraseShape) shape).positions;
            StringBuilder sb = new StringBuilder();
            // Each point adds ",x,y" using the values scaled by getXBy1000/getYBy1000 and
            // formatted with three decimals; two points give ",0.100,0.200,0.300,0.400" before the
            // first comma is removed.
            for (int index = 0; index < points.length; index++)
            {
                Position p = points[index];
                sb.append(",");
                sb.append(decimalFormat.format(p.getXBy1000()));
                sb.append(",");
                sb.append(decimalFormat.format(p.getYBy1000()));
            }
            // Needs at least one point: with none, the builder is empty and deleteCharAt(0) throws
            // StringIndexOutOfBoundsException.
            sb.deleteCharAt(0);
            messager.send(getYMessage(CommandType.Type_draw_eraser, DominType.Type_draw, sb.toString()));
        }
        else
            if (shape instanceof PathShape)
            {
                Position[] points = ((PathShape) shape).positions;
                StringBuilder sb = new StringBuilder();
                for (int index = 0; index < points.length; index++)
                {
                    Position p = points[index];
                    sb.append(",");
                    sb.append(decimalFormat.format(p.getXBy1000()));
                    sb.append(",");
                    sb.append(decimalFormat.format(p.getYBy1000()));
                }
                sb.deleteCharAt(0);
                JsonMap<String, Object> map = new JsonMap<>();
                map.put("path", sb.toString());
                // Sent as bare hex; the receiving pencil branch adds '#' before parsing it.
                map.put("color", room.getLocalColor16());
                messager.send(getYMessage(CommandType.Type_draw_pencil, DominType.Type_draw, map));
            }
            else
                if (shape instanceof ImageShape)
                {
                    ImageShape imageShape = (ImageShape) shape;
                    JsonMap<String, Object> map = new JsonMap<>();
                    map.put("url", imageShape.url);
                    // The receiving picture branch passes this value straight to
                    // setRemoteBoardIndex.
                    map.put("page", room.getCurrentBoardIndex() - 1);
                    // When there is no target, "1" is sent, which the receiver scales to 1000, a
                    // full-width or full-height image.
                    map.put("width", imageShape.target == null ? "1" : decimalFormat.format(imageShape.target.getWidthBy1000()));
                    map.put("height", imageShape.target == null ? "1" : decimalFormat.format(imageShape.target.getHeightBy1000()));
                    messager.send(getYMessage(CommandType.Type_draw_picture, DominType.Type_draw, map));
                }
    }

       /**
        * The four cases are the same ARGB values that the receiving "C," handler uses for black,
        * blue, green and its red fallback.
        */
       @Override
    protected void innerSendLocalColor(int color)
    {
        // the preset colours are not sent; any other colour sends an empty colour command
        String stColor = "";
        switch (color)
        {
            case 0xFF000000:
                break;
            case 0xFF0000FF:
                break;
            case 0xFF00FF00:
                break;
            case 0xFFFF0000:
                break;
            default:
                BaseMessager.YMessage m = getYMessage(CommandType.Type_draw_color, DominType.Type_draw, stColor);
                messager.send(m);
                break;
        }
    }


    /**
     * The content is empty; the receiver identifies whose draw to undo by the sender's userID, not
     * by the payload.
     */
    @Override
    protected void innerSendCancel()
    {
        messager.send(getYMessage(CommandType.Type_draw_undo, DominType.Type_draw, ""));
    }

    @Override
    protected void innerSendRedo()
    {
        messager.send(getYMessage(CommandType.Type_draw_redo, DominType.Type_draw, ""));
    }

    @Override
    protected void innerSendClearBoards()
    {
        messager.send(getYMessage(CommandType.Type_draw_clear, DominType.Type_draw, ""));
    }

    /**
     * The id is sent unchanged and passed by the receiver to eventMagicface.
     */
    @Override
    protected void innerSendMagicface(String id)
    {
        messager.send(getYMessage(CommandType.Type_draw_magicface, DominType.Type_draw, id));

    }

    @Override
    protected void innerSendExt()
    {
    }

    @Override
    protected void innerSendFinish()
    {
    }

    /**
     * Sent as an int; the receiver reads it back with Integer.parseInt.
     */
    @Override
    protected void innerSendAddBoard(int currentPage)
    {
        messager.send(getYMessage(CommandType.Type_page_add, DominType.Type_page, currentPage));
    }

    @Override
    protected void innerSendRemoveBoard(int currentPage)
    {
        messager.send(getYMessage(CommandType.Type_page_delete, DominType.Type_page, currentPage));
    }

    @Override
    protected void innerSendMove2Board(int index)
    {
        messager.send(getYMessage(CommandType.Type_page_goToPage, DominType.Type_page, index));
    }

    /**
     * startPageIndex is not included; the receiver appends the pages after its own last board and
     * shows the first of them.
     */
    @Override
    protected void innerSendFullscreenImages(int startPageIndex, String... urls)
    {
        messager.send(getYMessage(CommandType.Type_draw_courseware, DominType.Type_draw, urls));
    }

    /**
     * Sends the same command as the varargs overload, with the list as the payload.
     */
    @Override
    protected void innerSendFullscreenImages(int startPageIndex, List<String> urls)
    {
       messager.send(getYMessage(CommandType.Type_draw_courseware, DominType.Type_draw, urls));
    }

   
    /**
     * The payload is always "1" and the name is not sent; the receiver sets AuthType_4 whatever
     * the content.
     */
    @Override
    protected void innerAuthSpeaker(String name)
    {
        messager.send(getYMessage(CommandType.Type_auth_authSpeaker, DominType.Type_auth, "1"));
    }
    
    /**
     * mobileNo is not sent; the receiver maps "1" to AuthType_2 and "0" to AuthType_3.
     */
    @Override
    protected void innerSendAuth(boolean isAuth, String mobileNo)
    {
        if (isAuth)
            messager.send(getYMessage(CommandType.Type_auth_authDraw, DominType.Type_auth, "1"));
        else
            messager.send(getYMessage(CommandType.Type_auth_authDraw, DominType.Type_auth, "0"));
    }

    /**
     * The name is not sent; only the AuthType's text is, and the receiver treats exactly "1" as
     * acceptance.
     */
    @Override
    protected void innerAcceptSpeaker(AuthType type, String name)
    {
        messager.send(getYMessage(CommandType.Type_auth_acceptSpeaker, DominType.Type_auth, type.toString()));
    }
    

    /**
     * Receives the sender unchanged from onEventOccur; both implementations compare it with "room"
     * to separate room commands from other users' commands.
     */
    protected abstract void process(Object sender, ServerToMessage messageInfo);

    /**
     * The entry point for incoming messages; it does no filtering and forwards only the
     * ServerToMessage, so a null serverToMessage reaches process as null.
     */
    @Override
    public void onEventOccur(Object sender, BaseMessager.YMessage message)
    {
        process(sender, message.serverToMessage);
    }

    @Override
    protected void innerSendStartMuteLesson()
    {
    }

    @Override
    protected void innerSendReject()
    {
    }

}
