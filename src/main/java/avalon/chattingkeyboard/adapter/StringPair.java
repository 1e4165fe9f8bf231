/*
 * Holds two public strings, readable directly or through the getters.
 */
package avalon.chattingkeyboard.adapter;

public class StringPair {
    public String first;
    public String second;

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }
}
