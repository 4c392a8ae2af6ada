/*
 * Finds the report objects and custom functions in a main report and its subreports that are
 * linked to an enterprise repository. collectRepositoryInfo walks every section's report objects
 * and every custom function. It resolves each linked URI to a CUID and groups RepositoryInfo
 * records into three lists, by type. The static GetManagedObjectCUIDs turns those lists into maps
 * from name to CUID. getRepositoryObjectInfo instead uses the agent given at creation to look the
 * CUIDs up in the repository and fill in the details.
 */
package com.torvevia.sdk.enterpriserepositoryservice;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryAgentBase;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryURI;
import com.dranetor.reports.enterpriserepository.IRepositoryPlugin;
import com.dranetor.sdk.occa.report.application.IReportClientDocument;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.CustomFunctions;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GeneralRepositoryObjectServices {
  protected EnterpriseRepositoryAgent agent = null;

  static GeneralRepositoryObjectServices create(EnterpriseRepositoryAgent agent)
  {
    return new GeneralRepositoryObjectServices(agent);
  }

  protected GeneralRepositoryObjectServices(EnterpriseRepositoryAgent agent)
  {
    this.agent = agent;
  }

  /**
   * Returns one map per type, each keyed by the object's name in the report. Because of this, two
   * linked objects of the same type with the same name keep only one entry.
   */
  public static final Map<RepositoryObjectType, Map<String, String>> GetManagedObjectCUIDs(ReportClientDocument doc) throws ReportSDKException
  {
    Map repoInfo = collectRepositoryInfo(doc);

    Map repoCUIDs = new HashMap();

    List nameAndRepoInfo = null;
    nameAndRepoInfo = (List)repoInfo.get(RepositoryObjectType.TextObject);
    repoCUIDs.put(RepositoryObjectType.TextObject, buildCuidMap(nameAndRepoInfo));

    nameAndRepoInfo = (List)repoInfo.get(RepositoryObjectType.PictureObject);
    repoCUIDs.put(RepositoryObjectType.PictureObject, buildCuidMap(nameAndRepoInfo));

    nameAndRepoInfo = (List)repoInfo.get(RepositoryObjectType.CustomFunction);
    repoCUIDs.put(RepositoryObjectType.CustomFunction, buildCuidMap(nameAndRepoInfo));

    return repoCUIDs;
  }
  private static Map<String, String> buildCuidMap(List<RepositoryInfo> pairs)
  {
    Map pair = new HashMap();

    // Entries are added in list order, so a later duplicate name wins. For example, if a text
    // object "Title" has CUID A in the main report and CUID B in a subreport, the map holds Title
    // to B.
    for (RepositoryInfo p : pairs) {
      String uri = p.getObjectCUID();
      pair.put(p.getObjectNameInReport(), uri);
    }
    return pair;
  }

  private static Map<RepositoryObjectType, List<RepositoryInfo>> collectRepositoryInfo(ReportClientDocument doc)
    throws ReportSDKException
  {
    Map res = new HashMap();

    // All three lists are registered before collecting, so every type key is present, possibly
    // with an empty list. buildCuidMap and populatePlugins rely on getting a list for every type.
    List repoT = new ArrayList();
    List repoPic = new ArrayList();
    List repoFunc = new ArrayList();
    res.put(RepositoryObjectType.TextObject, repoT);
    res.put(RepositoryObjectType.PictureObject, repoPic);
    res.put(RepositoryObjectType.CustomFunction, repoFunc);

    // The main report is collected first and then each subreport, in the order getSubreportNames
    // returns. Every record goes into the same shared lists.
    collectInto(doc, res);
    for (String n : doc.getSubreportController().getSubreportNames())
    {
      collectInto(doc.getSubreportController().getSubreport(n), res);
    }

    return res;
  }

  private static void collectInto(IReportClientDocument doc, Map<RepositoryObjectType, List<RepositoryInfo>> res) throws ReportSDKException
  {
    List repoT = (List)res.get(RepositoryObjectType.TextObject);
    List repoPic = (List)res.get(RepositoryObjectType.PictureObject);
    List repoFunc = (List)res.get(RepositoryObjectType.CustomFunction);

    for (IArea area : doc.getReportDefController().getReportDefinition().getAreas()) {
		for (Iterator sectionIter = area.getSections().iterator(); sectionIter.hasNext(); ) { ISection sec = (ISection)sectionIter.next();
        for (IReportObject repo : sec.getReportObjects())
        {
          // Only objects that carry a repository link are considered. Objects of other kinds are
          // skipped silently.
          if (!(repo instanceof IRepositoryObjectInternal)) {
            continue;
          }
          // A null CUID, which resolveCuid returns for an absent or empty link, means the object
          // is not linked and is skipped.
          String uri = resolveCuid((IRepositoryObjectInternal)repo);
          if (uri == null) {
            continue;
          }

          String name = repo.getName();
          RepositoryInfo pair = null;
          if ((repo instanceof ITextObject))
          {
            pair = new RepositoryInfo(name, RepositoryObjectType.TextObject);
            repoT.add(pair);
          }
          else if ((repo instanceof IPictureObject))
          {
            pair = new RepositoryInfo(name, RepositoryObjectType.PictureObject);
            repoPic.add(pair);
          }
          else
          {
            // Only text and picture objects are expected to carry a link. Any other linked report
            // object stops the whole collection with a RuntimeException.
            CrystalAssert.ASSERT(false);
            throw new RuntimeException("repository link should not exist in this type of report object" + repo.getClass().toString());
          }

          // The record keeps both the raw linked URI and the resolved CUID. Later steps match
          // records to repository objects by CUID.
          pair.setObjectURI(((IRepositoryObjectInternal)repo).getLinkedURI());
          pair.setObjectCUID(uri);
        }
      }
    }

    CustomFunctions funcs = doc.getCustomFunctionController().getCustomFunctions();
    for (int i = 0; i < funcs.size(); i++) {
      ICustomFunction f = funcs.getCustomFunction(i);
      // Every custom function is cast to IRepositoryObjectInternal. One that does not implement it
      // fails with ClassCastException.
      String uri = resolveCuid((IRepositoryObjectInternal)f);
      if (uri == null) continue;
      RepositoryInfo pair = new RepositoryInfo(f.getName(), RepositoryObjectType.CustomFunction);
      repoFunc.add(pair);

      pair.setObjectURI(((IRepositoryObjectInternal)f).getLinkedURI());
      pair.setObjectCUID(uri);
    }
  }

  protected static String resolveCuid(IRepositoryObjectInternal repoObj) throws ReportSDKException {
    String linkedURI = repoObj.getLinkedURI();
    String uri = null;

    // A null or empty linked URI returns null without contacting the URI classes.
    if ((linkedURI == null) || (linkedURI.length() == 0)) {
      return null;
    }
    try
    {
      EnterpriseRepositoryURI uriProvider = null;
      uriProvider = new EnterpriseRepositoryURI(linkedURI);
      uri = EnterpriseRepositoryAgentBase.getCUIDFromURI(uriProvider);
    }
    catch (EnterpriseException e) {
      // Errors from parsing the URI or extracting the CUID are wrapped in a
      // ReportSDKEnterpriseException with empty text, keeping the original as the cause.
      throw new ReportSDKEnterpriseException(-2147467259, "", e);
    }
    return uri;
  }

  /**
   * Collects the same records as GetManagedObjectCUIDs, then enriches each type's list in place
   * through the agent, passing that type's class. The returned map is the one that was enriched.
   */
  public final Map<RepositoryObjectType, List<RepositoryInfo>> getRepositoryObjectInfo(ReportClientDocument doc) throws ReportSDKException
  {
    Map m = collectRepositoryInfo(doc);

    List infos = (List)m.get(RepositoryObjectType.TextObject);
    populatePlugins(infos, ITextObject.class);

    infos = (List)m.get(RepositoryObjectType.PictureObject);
    populatePlugins(infos, IPictureObject.class);

    infos = (List)m.get(RepositoryObjectType.CustomFunction);
    populatePlugins(infos, ICustomFunction.class);

    return m;
  }

  private <T> void populatePlugins(List<RepositoryInfo> infos, Class<T> type) throws ReportSDKException
  {
    // An empty list returns without calling the agent.
    if (infos.size() == 0) {
      return;
    }
    // CUIDs are gathered into a set, so each object is asked for only once. For example, records
    // with CUIDs A, A and B query {A, B}. If the result holds only A, both A records are marked as
    // existing, and B keeps its defaults.
    Set uris = new HashSet();

    for (RepositoryInfo info : infos) {
      uris.add(info.getObjectCUID());
    }
    try
    {
      Map plugins = agent.getObjectMap(uris, type);
      // A null result leaves every record unchanged, with none marked as existing.
      if (plugins == null) {
        return;
      }

      for (RepositoryInfo info : infos) {
        String cuid = info.getObjectCUID();
        if (plugins.containsKey(cuid)) {
          IRepositoryPlugin plugin = (IRepositoryPlugin)plugins.get(cuid);
          info.setExistInRepository(true);
          info.setDescription(plugin.getDescription());
          // The plugin's owner is recorded as the author, and its repository name is stored
          // separately from the name the object has in the report.
          info.setAuthorName(plugin.getOwner());
          info.setObjectNameInRepository(plugin.getName());
        }
      }
    } catch (EnterpriseException e) {
      throw new ReportSDKEnterpriseException(-2147467259, "", e);
    }
  }

  public void refreshAll(ReportClientDocument doc) throws ReportSDKException
  {
    doc.refreshRepositoryObjects();
  }
}
