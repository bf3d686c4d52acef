/*
 * Read-only parse target for system notices. Pinned articles sit in a flat list, while regular
 * articles sit one level deeper, inside a page object's list.
 */
package app.com.kk_patient.bean;

import java.util.List;

/**
 * 系统通知：置顶文章 articleResourceListTop，普通文章分页 articleResourceList.list
 */
public class SysNotice {
    private List<ArticleResourceListTopBean> articleResourceListTop;
    private ArticleResourceListBean articleResourceList;

    public List<ArticleResourceListTopBean> getArticleResourceListTop() {
        return articleResourceListTop;
    }

    public ArticleResourceListBean getArticleResourceList() {
        return articleResourceList;
    }

    /**
     * Pinned article: a title plus a creation time as a long. It has the same fields as ListBean
     * but is a separate type.
     */
    public static class ArticleResourceListTopBean {
        private String title;
        private long createtime;

        public String getTitle() {
            return title;
        }

        public long getCreatetime() {
            return createtime;
        }
    }

    /**
     * Wraps the regular article list one level below articleResourceList, matching the nesting of
     * the parsed data.
     */
    public static class ArticleResourceListBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String title;
            private long createtime;

            public String getTitle() {
                return title;
            }

            public long getCreatetime() {
                return createtime;
            }
        }
    }
}
