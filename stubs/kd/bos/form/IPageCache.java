// Stand-in for the host platform (kd.bos): texts kept for one page between requests.
package kd.bos.form;

public interface IPageCache {
    String get(String key);
}
