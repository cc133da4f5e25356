/*
 * Reads and writes simple XML. readXML pull-parses a UTF-8 stream into ActivityXmlEntity objects,
 * one per fatherNode element, taking its name and childNod attributes. It closes the stream in
 * every case and returns null on any parse or read error. writeXml2 builds a feedback document as
 * a string and logs it. It escapes the mail and content text but inserts imei and version as
 * given.
 */
package cn.com.valtedor.util;

import android.util.Xml;

import cn.com.valtedor.entity.ActivityXmlEntity;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XmlPress {

	public static ArrayList<ActivityXmlEntity> readXML(InputStream inStream) {
		ArrayList<ActivityXmlEntity> entries = null;
		ActivityXmlEntity entry = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 设置输入流 并指明编码方式
			parser.setInput(inStream, "UTF-8");
			// 产生第一个事件
			int eventType = parser.getEventType();
			// 只要不是文档结束事件，就继续循环
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					// The list is created on START_DOCUMENT, which the parser reports first, so a
					// document with no fatherNode elements yields an empty list.
					entries = new ArrayList<ActivityXmlEntity>();
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Start tags are matched ignoring case while the end-tag check below is
					// case-sensitive, so an entry is added only when its closing tag is spelled
					// exactly fatherNode.
					if ("fatherNode".equalsIgnoreCase(name)) {
						entry = new ActivityXmlEntity();
						entry.setFatherName(parser.getAttributeValue(null,
								"name"));
						// Attributes absent from the element are stored as null.
						entry.setSelfName(parser.getAttributeValue(null,
								"childNod"));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("fatherNode".equals(parser.getName())) {
						if (entry != null) {
							entries.add(entry);
							// Resetting entry keeps a later closing fatherNode tag from adding the
							// same object twice.
							entry = null;
						}
					}
					break;
				default:
					break;
				}

				eventType = parser.next();
			}
			return entries;
		} catch (Exception e) {
			e.printStackTrace();
			// Callers must handle null on failure as well as an empty list.
			return null;
		} finally {
			try {
				// Closing in finally happens on both the return and the error path, so the
				// caller's stream can't be read afterwards.
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 生成意见反馈xml
	 */
	public static String writeXml2(String imei, String mail,
			String version, String content) {
		StringBuilder strb = new StringBuilder();
		strb.append("<feedback>");
		strb.append("<phone_num>");
		// phone_num is always 0 and type is always 14.
		strb.append("0");
		strb.append("</phone_num>");
		strb.append("<imei>");
		// imei and version are inserted without escaping.
		strb.append(imei);
		strb.append("</imei>");
		strb.append("<mail>");
		strb.append(escapeXml(mail));
		strb.append("</mail>");
		strb.append("<type>");
		strb.append("14");
		strb.append("</type>");
		strb.append("<versions>");
		strb.append(version);
		strb.append("</versions>");
		strb.append("<content>");
		strb.append(escapeXml(content));
		strb.append("</content>");
		strb.append("</feedback>");
		// The whole document, including the mail address and content, is logged at verbose level.
		android.util.Log.v("vis",strb.toString());
		return strb.toString();
	}

	// 转义XML文本中的特殊字符
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		// Ampersands are replaced first so the ampersands in the new entities aren't escaped
		// again; quotes are left as they are.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
