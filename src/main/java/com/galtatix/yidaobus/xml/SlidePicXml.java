/*
 * Pull-parses an XML string into a list of SlidePic objects, one per "item" element. Each item's
 * "img_rect" text becomes its image URL and its "url" text becomes its link. The list is created
 * at START_DOCUMENT. A SlidePic is created at each item start tag, filled by its child tags, and
 * appended at the item's end tag. Parse or read errors are printed, and whatever list exists by
 * then is returned, which is null if the failure came before START_DOCUMENT.
 */
package com.galtatix.yidaobus.xml;

import android.util.Xml;

import com.galtatix.yidaobus.model.SlidePic;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlidePicXml {
	
	
	public static List<SlidePic> parseXml(String xmlString){
		List<SlidePic> slidePics = null;
	    SlidePic slidePic = null;
	    try {  
	        ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes());  
	        XmlPullParser pullParser = Xml.newPullParser();  
	        pullParser.setInput(bais, "UTF-8");  
	  
	        int event = pullParser.getEventType();  
	        while (event != XmlPullParser.END_DOCUMENT) {  
	            switch (event) {  
	            case XmlPullParser.START_DOCUMENT:  
	            	slidePics = new ArrayList<SlidePic>();  
	                break; 
	            case XmlPullParser.START_TAG:  
	            	if(pullParser.getName().equals("item")){
	            		slidePic = new SlidePic();
	            	}else if(pullParser.getName().equals("img_rect")){
	            		// nextText leaves the parser on this element's END_TAG, and the next()
	            		// call below moves past it, so the END_TAG case never sees img_rect or
	            		// url; only the item end tag matters there.
	            		slidePic.setImageUrl(pullParser.nextText());
	            	}else if(pullParser.getName().equals("url")){
	            		slidePic.setUrl(pullParser.nextText());
	            	}
	            	break;
	            case XmlPullParser.END_TAG:  
	                if(pullParser.getName().equals("item")){  
	                	slidePics.add(slidePic);  
	                }  
	                break;  
	            }  
	                event = pullParser.next();  
	        }  
	    } catch (XmlPullParserException e) {  
	        e.printStackTrace();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
	    return slidePics;  
	}
}
