/*
 * Pairs an emit-type string with a JSON object payload; both are fixed in the constructor and can
 * only be read afterwards.
 */
package com.draronia.zipt.models.chat;

import org.json.JSONObject;

public class QModel {

    private String emitType;
    private JSONObject content;

    public QModel(String emitType, JSONObject content) {
        this.emitType = emitType;
        this.content = content;
    }

    public String getEmitType() {
        return emitType;
    }


    public JSONObject getContent() {
        return content;
    }

}
