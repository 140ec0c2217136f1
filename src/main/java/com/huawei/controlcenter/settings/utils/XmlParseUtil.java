/*
 * Reads the whitelist XML from the app assets into a map of entities keyed by package and activity
 * joined with PLACE_HOLDER. getAppWhiteListConfig walks the pull-parser events. An App start tag
 * opens a new entity; each later start tag goes to XmlEntityParser, which steps one event ahead
 * and copies that text into the matching field; the App end tag stores the entity and clears it.
 * Tags outside an App element are skipped because no entity is open. The singleton is built
 * lazily, and the parse method is synchronized on it.
 */
package com.huawei.controlcenter.settings.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.huawei.controlcenter.util.HwLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps no parse state between calls; each getAppWhiteListConfig call opens and parses the asset
 * again.
 */
public class XmlParseUtil {

    private static final String UTF_8 = "UTF-8";

    /**
     * base app name
     */
    private static final String NODE_APP = "App";

    private static final String NODE_PACKAGE = "package";

    private static final String NODE_ACTIVITY = "activity";

    private static final String NODE_TYPE = "type";

    private static final String NODE_ORDER = "order";

    private static final String TAG = "ST:XmlParseUtil";

    /**
     * type data
     */
    public static final String DATA_TYPE = "data";

    /**
     * flow type
     */
    public static final String FLOW_TYPE = "flow";

    /**
     * assists type
     */
    public static final String ASSISTS_TYPE = "assists";

    /**
     * Asset path opened on every call; a missing file raises IOException, which yields an empty
     * map.
     */
    private static final String WHITE_LIST_FILE_NAME = "config/super_terminal_whitelist.xml";

    /**
     * place holder
     */
    public static final String PLACE_HOLDER = "#";

    private XmlParseUtil() {
    }

    /**
     * Holder class, so INSTANCE is built on the first getInstance call, with thread safety from
     * Java class initialisation.
     */
    private static class InstanceHolder {
        static final XmlParseUtil INSTANCE = new XmlParseUtil();
    }

    public static XmlParseUtil getInstance() {
        return XmlParseUtil.InstanceHolder.INSTANCE;
    }

    /**
     * Four string fields filled as their child tags are met; a field whose tag is absent stays
     * null.
     */
    public static class XmlParseEntity {
        private String mPackage;

        private String mActivity;

        private String mType;

        private String mOrder;

        public String getPackage() {
            return mPackage;
        }

        public String getActivity() {
            return mActivity;
        }

        public String getType() {
            return mType;
        }

        public String getOrder() {
            return mOrder;
        }

        public void setPackage(String packageName) {
            this.mPackage = packageName;
        }

        public void setActivity(String activity) {
            this.mActivity = activity;
        }

        public void setType(String type) {
            this.mType = type;
        }

        public void setOrder(String order) {
            this.mOrder = order;
        }
    }

    /**
     * Bound to one entity and the shared parser; it moves the parser itself, so the caller's loop
     * resumes after the event it consumed.
     */
    private static class XmlEntityParser {
        private XmlParseEntity entity;
        private XmlPullParser parser;

        XmlEntityParser(XmlParseEntity element, XmlPullParser xmlPullParser) {
            entity = element;
            parser = xmlPullParser;
        }

        /**
         * Acts on the current start tag. For package, activity, type or order it advances once and
         * stores that event's text, so <activity>Foo</activity> sets activity to Foo; other names,
         * App included, change nothing.
         */
        public XmlParseEntity parseNode() throws XmlPullParserException, IOException {
            if (parser == null) {
                HwLog.info(TAG, "parseXmlEntity parser is null");
                return entity;
            }
            final String tagName = parser.getName();
            switch (tagName) {
                case NODE_PACKAGE:
                    // This next() consumes the text event, so the main loop's following next()
                    // lands on the closing tag.
                    parser.next();
                    if (entity != null) {
                        entity.setPackage(parser.getText());
                    }
                    break;
                case NODE_ACTIVITY:
                    parser.next();
                    if (entity != null) {
                        entity.setActivity(parser.getText());
                    }
                    break;
                case NODE_TYPE:
                    parser.next();
                    if (entity != null) {
                        entity.setType(parser.getText());
                    }
                    break;
                case NODE_ORDER:
                    parser.next();
                    if (entity != null) {
                        entity.setOrder(parser.getText());
                    }
                    break;
                default:
                    break;
            }
            return entity;
        }
    }

    private void addEntityToMap(Map<String, XmlParseEntity> stringMap, XmlParseEntity entity) {
        if (entity != null && stringMap != null) {
            // Key example: package a.b and activity a.b.Main give a.b#a.b.Main. A null field
            // appears as null in the key, and a duplicate key replaces the earlier entity.
            stringMap.put(entity.getPackage() + PLACE_HOLDER + entity.getActivity(), entity);
        }
    }

    /**
     * get the app white list config
     *
     * @param context context
     * @return app white list map keyed by package and activity
     */
    public synchronized Map<String, XmlParseEntity> getAppWhiteListConfig(Context context) {
        // A new map is returned on every path, empty when the context or the assets are missing.
        HashMap<String, XmlParseEntity> config = new HashMap<>();
        if (context == null) {
            HwLog.error(TAG, "getAppWhiteListConfig context is null.");
            return config;
        }

        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            HwLog.error(TAG, "getAppWhiteListConfig assets is null.");
            return config;
        }

        // Try-with-resources closes the stream even when parsing fails.
        try (InputStream inputStream = assetManager.open(WHITE_LIST_FILE_NAME)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, UTF_8);
            XmlParseEntity entity = null;

            int eventCode = parser.next();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                final String tagName;
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        tagName = parser.getName();
                        // A nested or repeated App start replaces the open entity, dropping the
                        // unfinished one.
                        if (NODE_APP.equals(tagName)) {
                            entity = new XmlParseEntity();
                        }
                        if (entity != null) {
                            XmlEntityParser xmlEntityParser = new XmlEntityParser(entity, parser);
                            xmlEntityParser.parseNode();
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        if (NODE_APP.equals(tagName)) {
                            // Clearing the entity stops tags after this App from filling an entry
                            // already stored.
                            addEntityToMap(config, entity);
                            entity = null;
                        }
                        break;
                    default:
                        break;
                }

                eventCode = parser.next();
            }
        } catch (XmlPullParserException | IOException exception) {
            // On a parse or read error, the entries completed before it stay in the returned map.
            HwLog.warn(TAG, "pullParseXml exception ");
        }

        HwLog.info(TAG, "Authorized apps size : " + config.size());
        return config;
    }
}
