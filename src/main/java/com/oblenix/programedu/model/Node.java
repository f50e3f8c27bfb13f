/*
 * Course node with an id, a display name and a file URL, exposed only through getters; nothing in
 * the class sets the fields.
 */
package com.oblenix.programedu.model;

/**
 * 课程节点，fileUrl为要缓存的文件
 */
public class Node {
    private String id;
    private String nodeName;
    private String fileUrl;

    public String getId() {
        return id;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
