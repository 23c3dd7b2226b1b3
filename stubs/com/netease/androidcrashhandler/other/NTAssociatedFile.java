/* Stand-in for the crash SDK's associated file (com.netease.androidcrashhandler.other.NTAssociatedFile): a named text attached to a report. */
package com.netease.androidcrashhandler.other;

public class NTAssociatedFile {
    private final String name;
    private final String content;

    public NTAssociatedFile(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
