/*
 * Static helpers that turn an album's tracks into play-queue XML for PlayService, format counts
 * and durations for display, and pull track ids for the batch URL request. playXmly orders and
 * caps the list and splits it into a two-entry priority queue plus the rest. It builds both XML
 * strings with createXml4XMLYQueue, which embeds per-track metadata from convert2Xml. Text values
 * pass through the e and m helpers before they are inserted.
 */
package com.galsaza.action.xmly;

import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyTrack;
import com.galsaza.app.WAApplication;
import com.galsaza.service.PlayService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.teleal.cling.support.playqueue.callback.d.e;
import org.teleal.cling.support.playqueue.callback.m;
import org.teleal.cling.support.playqueue.callback.model.EQuality;

/**
 * 喜马拉雅play helper类
 */
public class XmlyPlayHelper {


    /**
     * 得到带歌曲信息的xml字串
     */
    public static String createXml4XMLYQueue(XmlyAlbum xmlyAlbum, List<XmlyTrackAndAudio> xmlyTrackAndAudios) {
        // Collects the whole playlist document as one string.
        StringBuffer xml= new StringBuffer();

        xml.append("<?xml version=\"1.0\" ?>");
        xml.append("<PlayList>");
        xml.append("<ListName>" + m.a.a(e.c(xmlyAlbum.getAlbumName())) + "</ListName>");
        xml.append("<ListInfo>");
        xml.append("<Radio>" + 0 + "</Radio>");
        // A null list counts as 0 tracks. The ListInfo header is still written, but the Tracks
        // element is left out.
        int size = xmlyTrackAndAudios == null ? 0 : xmlyTrackAndAudios.size();
        // The quality sent is the ordinal of COMPRESS_DEFINITION, as a string.
        String quality = "" + EQuality.COMPRESS_DEFINITION.ordinal();
        xml.append("<SourceName>" + m.a.a(e.c("Ximalaya")) + "</SourceName>");
        xml.append("<SearchUrl>" + e.c("") + "</SearchUrl>");
        xml.append("<TrackNumber>" + size + "</TrackNumber>");
        xml.append("<Quality>" + quality + "</Quality>");
        xml.append("<UpdateTime>" + 0 + "</UpdateTime>");
        // Header values are fixed: LastPlayIndex 1, and paging fields and update time 0.
        xml.append("<LastPlayIndex>1</LastPlayIndex>");
        xml.append("<SwitchPageMode>" + 0 + "</SwitchPageMode>");
        xml.append("<CurrentPage>" + 0 + "</CurrentPage>");
        xml.append("<TotalPages>" + 0 + "</TotalPages>");
        xml.append("</ListInfo>");
        if (xmlyTrackAndAudios != null && xmlyTrackAndAudios.size() > 0) {
            xml.append("<Tracks>");
            for (int i = 0; i < xmlyTrackAndAudios.size(); i++) {
                XmlyTrackAndAudio theTrack = xmlyTrackAndAudios.get(i);
                StringBuffer trackXml=new StringBuffer();
                // Elements are named by 1-based position, so the second entry becomes Track2.
                int id = i + 1;
                trackXml.append("<Track" + id + ">");
                trackXml.append("<URL>" + m.a.a(e.c(theTrack.getPlayUrl())) + "</URL>");
                trackXml.append("<Metadata>");
                try {
                    // If building the metadata throws, that track keeps an empty Metadata element
                    // and the rest of the queue is still built.
                    trackXml.append(convert2Xml(theTrack));
                } catch (Exception e) {
                    e.printStackTrace();
                    trackXml.append("");
                }
                trackXml.append("</Metadata>");
                // The id is written raw, without the e and m helpers used on the other fields.
                trackXml.append("<Id>" + theTrack.getId() + "</Id>");
                trackXml.append("<Source>" + m.a.a(e.c("Ximalaya")) + "</Source>");
                trackXml.append("</Track" + id + ">");
                xml.append(trackXml.toString());
            }
            xml.append("</Tracks>");
        }
        xml.append("</PlayList>");
        return xml.toString();
    }

    public static String convert2Xml(XmlyTrackAndAudio theTrack) {
        String xmlStr = "";
        xmlStr = xmlStr + "<DIDL-Lite ";
        xmlStr = xmlStr + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ";
        xmlStr = xmlStr + "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" ";
        xmlStr = xmlStr + "xmlns:song=\"www.vendor.example/song/\" ";
        xmlStr = xmlStr + "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"> ";
        xmlStr = xmlStr + "<upnp:class>object.item.audioItem.musicTrack</upnp:class> ";
        xmlStr = xmlStr + "<item> ";
        xmlStr = xmlStr + "<song:bitrate>" + 0 + "</song:bitrate> ";
        xmlStr = xmlStr + "<song:id>" + theTrack.getId() + "</song:id>";
        xmlStr = xmlStr + "<song:singerid>" + 0 + "</song:singerid>";
        xmlStr = xmlStr + "<song:albumid>" + theTrack.getAlbumId() + "</song:albumid>";
        String duration = "";
        // Duration is taken as seconds and written as milliseconds, so 245 becomes "245000". A
        // value of exactly 1 is written as "0".
        if (theTrack.getDuration() == 1) {
            duration = "0";
        } else {
            duration = "" + theTrack.getDuration() * 1000;
        }
        // The same MP3 protocolInfo is declared for every track.
        String protocolInfo = "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;";
        xmlStr = xmlStr + "<res protocolInfo=\"" + protocolInfo + "\" duration=\"" + duration + "\">" + e.a(e.c(theTrack.getPlayUrl())) + "</res>";
        xmlStr = xmlStr + "<dc:title>" + e.a(e.c(theTrack.getTitle())) + "</dc:title> ";
        xmlStr = xmlStr + "<upnp:artist>" + e.a(e.c(theTrack.getArtist())) + "</upnp:artist> ";
        xmlStr = xmlStr + "<upnp:creator>" + e.a(e.c("")) + "</upnp:creator> ";
        xmlStr = xmlStr + "<upnp:album>" + e.a(e.c(theTrack.getAlbumTitle())) + "</upnp:album> ";
        // A null image URL becomes an empty string before it is inserted.
        String imgUrl = theTrack.getImgUrl() == null ? "" : theTrack.getImgUrl();

        xmlStr = xmlStr + "<upnp:albumArtURI>" + e.a(e.c(imgUrl)) + "</upnp:albumArtURI> ";
        xmlStr = xmlStr + "</item> ";
        xmlStr = xmlStr + "</DIDL-Lite> ";
        // The finished DIDL string goes through e.a once more as a whole before being embedded in
        // Metadata.
        return e.a(xmlStr);
    }



    /**
     * Rotates the list so the chosen track comes first, caps it at 100 tracks, and sends the first
     * two as a priority queue and the rest as a second queue. Nothing plays if the service is
     * missing, the list is empty, or startIndex is not below the list size.
     */
    public static void playXmly(XmlyAlbum xmlyAlbum
            , List<XmlyTrackAndAudio> mList
            , int startIndex) {
        // Returns before any list work when there is no play service.
        if (WAApplication.instance.getPlayService() == null) {
            return;
        }

        if (mList != null && mList.size() > 0){
            // A startIndex at or past the end plays nothing.
            if((startIndex<mList.size()) ) {

                List<XmlyTrackAndAudio> priorityQueue=new ArrayList<>();
                List<XmlyTrackAndAudio> playQueue = new ArrayList<>();
                //除前两首外的其余曲目
                List<XmlyTrackAndAudio> subMusics = new ArrayList<>();

                List<XmlyTrackAndAudio> subMusicsFront = new ArrayList<>();

                List<XmlyTrackAndAudio> subMusicsRear = new ArrayList<>();



                // 不超过100，则需要移动选中曲目来组成播放列表
                if (mList.size() <= 100) {
                    for(int i=0;i<mList.size();i++) {
                        if(i>= startIndex){
                            subMusicsFront.add(mList.get(i));
                        }else{
                            subMusicsRear.add(mList.get(i));
                        }
                    }
                    playQueue.addAll(subMusicsFront);
                    playQueue.addAll(subMusicsRear);
                } else {
                    //当前总数超过100
                    subMusicsFront = mList.subList(startIndex, mList.size());

                    //如果之后有100首或超过100,不需要加转发列表，只需要加进去100首就好了
                    if (subMusicsFront.size() >= 100) {

                        // At least 100 tracks remain from startIndex, so only the next 100 are
                        // taken. For example, 250 tracks from 20 give 20..119.
                        for (XmlyTrackAndAudio music : subMusicsFront.subList(0, 100)) {
                            playQueue.add(music);
                        }
                    } else if (subMusicsFront.size() < 100) {
                        //之后的曲目不够100首或者为0首,所需要加进去的曲目不够，需要再将之前加点
                        //插放未到100首所需要的曲目
                        subMusicsRear = mList.subList(0, 100 - subMusicsFront.size());
                        // Fewer than 100 remain, so the head of the list fills up to 100. For
                        // example, 150 tracks from 120 give 120..149 then 0..69. Since the list
                        // exceeds 100, the head part never reaches startIndex.
                        for (XmlyTrackAndAudio music : subMusicsFront) {
                            playQueue.add(music);
                        }
                        for (XmlyTrackAndAudio music : subMusicsRear) {
                            playQueue.add(music);
                        }
                    }

                }

                // A single track goes into the priority queue twice, and the second queue stays
                // empty.
                if(playQueue.size()==1){
                    //只有一首，需要添加两次
                    priorityQueue.add(playQueue.get(0));
                    priorityQueue.add(playQueue.get(0));
                }else {
                    //前两首
                    priorityQueue.add(playQueue.get(0));
                    priorityQueue.add(playQueue.get(1));

                    // Everything after the first two entries goes to the second queue, in queue
                    // order.
                    for(int i=2;i<playQueue.size();i++){
                        subMusics.add(playQueue.get(i));
                    }

                }


                // Looked up again right before use instead of reusing the earlier check.
                PlayService mService = WAApplication.instance.getPlayService();
                if (mService == null)
                    return;

                // Priority XML first, then the remaining tracks, the album name as list name, and
                // 0.
                mService.playQueue(XmlyPlayHelper.createXml4XMLYQueue(xmlyAlbum,priorityQueue),
                        XmlyPlayHelper.createXml4XMLYQueue(xmlyAlbum,subMusics), xmlyAlbum.getAlbumName(), 0);

            }
        }
    }

    /**
     * Integer division truncates, so 123456 shows "12万", 250000000 shows "2亿", and anything under
     * 10000 shows as plain digits.
     */
    public static String  ConvertCount(long count) {
        String text= count+"";
        try {
            if(count >= 10000
                    && count < 100000000){
                text= (count/10000)+"万";
            }else if(count >= 100000000){
                text= (count/100000000)+"亿";
            }
        } catch (Exception e) {
            e.printStackTrace();
            text="0";
        }
        return text;
    }

    public static String ConvertTime(int Time) {
        // Time is in seconds. Hours show only from an hour on, so 3725 seconds shows as 01:02:05.
        return secondToDate(Time, Time >= 3600 ? "HH:mm:ss" : "mm:ss");

    }

    /**
     * Seconds become a millisecond instant formatted in UTC, so the local offset cannot shift it.
     * For example, 65 with "mm:ss" gives "01:05".
     */
    private static String secondToDate(long second, String str) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(second * 1000);
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(str);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * One id string per track, in list order, for the batch URL request. An empty list gives an
     * empty array.
     */
    public static String[] parseIds(List<XmlyTrack> xmlyTracks) {

        String[] trackIds=new String[xmlyTracks.size()];
        for(int i=0;i<xmlyTracks.size();i++){
            trackIds[i]=xmlyTracks.get(i).getId();
        }
        return trackIds;

    }

}
