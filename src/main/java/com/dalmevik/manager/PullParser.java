/*
 * Parses a GBK-encoded XML tree of Folder and File elements into flat lists of LeafDao nodes.
 * parse reads pull events once. Each Folder or File start tag builds a FolderInfo or FileInfo from
 * attributes taken by position, sets its free flag from ApplicationData, and wraps it in a Leaf
 * and a LeafDao that holds its depth, a running id and its parent's id. The results build up in
 * instance fields, so the getters return useful lists only after parse has run, and id keeps
 * counting into any later parse on the same instance.
 */
package com.dalmevik.manager;

import android.util.Xml;

import com.dalmevik.bean.ApplicationData;
import com.dalmevik.bean.BaseInfo;
import com.dalmevik.bean.FileInfo;
import com.dalmevik.bean.FolderInfo;
import com.dalmevik.bean.Leaf;
import com.dalmevik.bean.LeafDao;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class PullParser {
       //数据存储对象 
          List<LeafDao> freelistLeaf = null;
          /**
           * Every free File node at any depth, in document order.
           */
          List<LeafDao> freesourceData = null;
          /**
           * All Folder and File nodes at level 0.
           */
          List<LeafDao> listLeaf = null;
          /**
           * Every Folder and File node in document order; parse returns this list.
           */
          List<LeafDao> sourceData = null;
          LeafDao element = null;
          Leaf leaf = null;
          BaseInfo info = null;
          /**
           * The root start tag raises this to -1, so the root's children are level 0. For
           * <Root><Folder><File/>, the Folder is level 0 and the File is level 1.
           */
          int level = -2;
          /**
           * Goes up by one per Folder or File node, so ids follow document order from 0.
           */
          int id = 0;
          Map<LeafDao, Integer> map = null;
          /**
           * Maps each level to the latest node recorded there. A child at level n takes its parent
           * id from the entry for level n-1.
           */
          Map<Integer, LeafDao> mapparent = null;
          /**
           * Reset to -1 by every end tag.
           */
          int parentLevel = -1;
          boolean flag= false;
          
     //解析XML文件，pull解析器是典型的以事件为基础的解析方式 
          public List<LeafDao> parse(InputStream is) throws Exception {
       //通过android.util.Xml创建解析器实例
               XmlPullParser parser = Xml.newPullParser();
               // Reads the input as GBK.
               parser.setInput(is, "GBK");
       //返回事件类型
               int eventType = parser.getEventType();
        //未到文档结束时继续循环
               while (eventType != XmlPullParser.END_DOCUMENT) {
           switch (eventType) {
              //文档开始事件
            case XmlPullParser.START_DOCUMENT:
                // The lists are created again at each document start, so a new parse replaces the
                // previous lists; the getters then return the new ones.
                freesourceData = new ArrayList<LeafDao>();
                freelistLeaf = new ArrayList<LeafDao>();
                sourceData = new ArrayList<LeafDao>();
                listLeaf = new ArrayList<LeafDao>();
                map = new HashMap<LeafDao, Integer>();
                mapparent = new HashMap<Integer, LeafDao>();
                break;
             //节点开始对标签解析   
            case XmlPullParser.START_TAG:
                // Every start tag raises the depth, including tags other than Folder and File,
                // which add depth but produce no node.
                level++;
             //返回当前指针指向元素的名字,start_tag。
                String name = parser.getName();
              //如果元素为Folder
                if (name.equals("Folder")) {

                    // Attributes are read by position, not by name, so their order in the XML
                    // decides which value goes where.
                    info = new FolderInfo(parser.getAttributeValue(0),
                    parser.getAttributeValue(1));
                    if(ApplicationData.getInstance().isFree(info.getPath())){
                        info.setIsFree(true);
                    }else{
                        info.setIsFree(false);
                    }
                    leaf = new Leaf(info, 4);
                    if (level == 0) {
                        // Top-level nodes get -1 as their parent id.
                        element = new LeafDao(leaf, level, (id++), -1, true,
                        false);
                        listLeaf.add(element);

                    } else {
                        // Level-2 nodes are built with false as the fifth argument, and nodes at
                        // other levels with true.
                        if (level == 2) {
                            element = new LeafDao(leaf, level, (id++),
                            mapparent.get(level - 1).getId(), false,
                            false);                           
                        } else {
                            element = new LeafDao(leaf, level, (id++),
                            mapparent.get(level - 1).getId(), true,
                            false);                           
                        }
                        
                    }
                    // Because every end tag sets parentLevel to -1, in practice each node replaces
                    // the entry for its level. For Folder(0), File(1), </File>, File(1), both
                    // Files take parent id 0 from the level-0 entry, and the second File replaces
                    // the level-1 entry.
                    if (parentLevel != level) {
                        flag =false;
                        parentLevel = level;
                        mapparent.put(parentLevel, element);
                    }                   
                    sourceData.add(element);

                                    } else if (name.equals("File")) {
                                            info = new FileInfo(parser.getAttributeValue(0),
                                            parser.getAttributeValue(1),Integer.parseInt(parser.getAttributeValue(2)));
                                        if(ApplicationData.getInstance().isFree(info.getPath())){
                                            info.setIsFree(true);
                                        }else{
                                            info.setIsFree(false);
                                        }
                                        leaf = new Leaf(info, 4);
                                        if (level == 0) {
                                            element = new LeafDao(leaf, level, (id++), -1, true,
                                            false);
                                            if(info.isFree())
                                            {
                                                freelistLeaf.add(element);
                                            }

                                            listLeaf.add(element);

                                        } else {
                                            if (level == 2) {
                                                element = new LeafDao(leaf, level, (id++),
                                                mapparent.get(level - 1).getId(), false,
                                                false); 
                                            } else {
                                                element = new LeafDao(leaf, level, (id++),
                                                mapparent.get(level - 1).getId(), true,
                                                false);                  
                                            }

                                        }
                                        if (parentLevel != level) {
                                            flag =false;
                                            parentLevel = level;
                                            mapparent.put(parentLevel, element);
                                        }          
                                        if(info.isFree()){

                                            freesourceData.add(element);
                                        }
                                        sourceData.add(element); 
                                    }
                                    break;
            //节点结束解析标签事件为 返回父级节点end_tag  
            case XmlPullParser.END_TAG:
                // Leaving an element moves back up one level and clears parentLevel.
                parentLevel = -1;
                flag =true;
                level--;
                break;
            }
            // Text and other event types match no case and are skipped.
            eventType = parser.next();
        }
                return  sourceData;
          }
          
          public List<LeafDao> getListLeaf() {
               return listLeaf;
          }
          public List<LeafDao> getSourceData() {
               return sourceData;
          }
          public List<LeafDao> getFreelistLeaf() {
               return freelistLeaf;
          }
          public List<LeafDao> getFreesourceData() {
               return freesourceData;
          }
}
