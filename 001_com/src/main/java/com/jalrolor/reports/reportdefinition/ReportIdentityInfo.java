package com.jalrolor.reports.reportdefinition;

/**
 * The descriptive strings of a report identity record (an OLAP cube reference): its encoded
 * identifier, title, subject, author, template, comments, keywords and name. Values do not change
 * once read.
 */
final class ReportIdentityInfo
{
    private final String identifier;
    private final String title;
    private final String subject;
    private final String author;
    private final String template;
    private final String comments;
    private final String keywords;
    private final String name;

    ReportIdentityInfo(String identifier, String title, String subject, String author,
                       String template, String comments, String keywords, String name)
    {
        this.identifier = identifier;
        this.title = title;
        this.subject = subject;
        this.author = author;
        this.template = template;
        this.comments = comments;
        this.keywords = keywords;
        this.name = name;
    }

    String getIdentifier()
    {
        return identifier;
    }

    String getTitle()
    {
        return title;
    }

    String getSubject()
    {
        return subject;
    }

    String getAuthor()
    {
        return author;
    }

    String getTemplate()
    {
        return template;
    }

    String getComments()
    {
        return comments;
    }

    String getKeywords()
    {
        return keywords;
    }

    String getName()
    {
        return name;
    }
}
