/*
 * Refreshes a document object from the repository. refreshRepositoryObject classifies the object
 * as a report object, custom function or command table, and sends its type and name to the remote
 * agent. It then copies each object returned back onto the local one. sendRequest does the
 * transport: it initializes the agent, issues request 347 and turns a failed result code into an
 * exception localized with locale. The constructor starts with the default locale and no agent, so
 * setRemoteAgent must be called before any refresh.
 */
package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentChangeType;

import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.IRemoteAgent;
import com.dranetor.proxy.remoteagent.RequestPriority;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.ICommandTable;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IRepositoryObject;
import com.dranetor.sdk.occa.report.lib.IRepositoryService;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;

public class RepositoryService implements IRepositoryService
{
    public RepositoryService(final IReportClientDocument document) {
        super();
        this.locale = Locale.getDefault();
        this.remoteAgent = null;
    }
    
    public void setLocale(final Locale locale) {
        this.locale = locale;
    }
    
    public void setRemoteAgent(final IRemoteAgent remoteAgent) {
        this.remoteAgent = remoteAgent;
    }
    
    public void refreshRepositoryObject(final IRepositoryObject repositoryObject) {
        final PropertyBag propertyBag = new PropertyBag();
        // If the object is none of the three types, the type stays unknown and the name list
        // carries a single null.
        ClientDocumentChangeType clientDocumentChangeType = ClientDocumentChangeType.unknown;
        final Strings strings = new Strings();
        String str = null;
        if (repositoryObject instanceof IReportObject) {
            clientDocumentChangeType = ClientDocumentChangeType.reportObject;
            str = ((IReportObject)repositoryObject).getName();
        }
        else if (repositoryObject instanceof ICustomFunction) {
            clientDocumentChangeType = ClientDocumentChangeType.customFunction;
            str = ((ICustomFunction)repositoryObject).getName();
        }
        else if (repositoryObject instanceof ICommandTable) {
            clientDocumentChangeType = ClientDocumentChangeType.table;
            final ICommandTable commandTable = (ICommandTable)repositoryObject;
            str = commandTable.getName();
        }
        strings.add(str);
        propertyBag.put("RepositoryRefreshObjectType", clientDocumentChangeType);
        propertyBag.put("RepositoryRefreshObjectNames", strings);
        ResultInfo sendRequest = null;
        try {
            sendRequest = this.sendRequest(propertyBag);
        }
        catch (ReportSDKException ex) {
            // A ReportSDKException from the request is rethrown as ReportSDKRuntimeException with
            // its message and its cause.
            throw new ReportSDKRuntimeException(ex.getMessage(), ex.getCause());
        }
        if (sendRequest != null) {
            // The result object is read as a vector of IClone, and every element in it is copied
            // onto the local object.
            final ReportSDKVector<IClone> reportSDKVector = (ReportSDKVector<IClone>)(ReportSDKVector)sendRequest.getResultObj();
            for (final IClone clone : reportSDKVector) {
                // Before the copy, the clone takes the local name, and for report objects also the
                // top and left position. This way copyTo carries those local values back instead
                // of the returned ones.
                if (clone instanceof IReportObject) {
                    ((IReportObject)clone).setName(((IReportObject)repositoryObject).getName());
                    ((IReportObject)clone).setTop(((IReportObject)repositoryObject).getTop());
                    ((IReportObject)clone).setLeft(((IReportObject)repositoryObject).getLeft());
                }
                else if (clone instanceof ICustomFunction) {
                    ((ICustomFunction)clone).setName(((ICustomFunction)repositoryObject).getName());
                }
                else if (clone instanceof ICommandTable) {
                    clientDocumentChangeType = ClientDocumentChangeType.table;
                    final ICommandTable commandTable2 = (ICommandTable)repositoryObject;
                    ((ICommandTable)clone).setName(commandTable2.getName());
                }
                // copyTo runs inside a DoWithoutController built on the local object. A
                // ReportSDKException from it is caught, and the loop goes on with the next clone.
                try {
                    new DoWithoutController(repositoryObject) {
                        protected void main() {
                            clone.copyTo(repositoryObject, true);
                        }
                    }.run();
                }
                catch (ReportSDKException ex2) {}
            }
        }
    }
    
    /**
     * Initializes the agent on every call, then sends request 347 with argument 0 at normal
     * priority. A failed result code goes to ExceptionHelper along with locale; any other result
     * is returned to the caller.
     */
    private ResultInfo sendRequest(final IXMLSerializable request) throws ReportSDKException {
        this.remoteAgent.initialize();
        final ResultInfo requestWithPriority = this.remoteAgent.requestWithPriority(347, 0, request, RequestPriority.NORMAL);
        if (ResultCode.FAILED(requestWithPriority.getResultCode())) {
            ExceptionHelper.throwResultInfoException(requestWithPriority, this.locale);
        }
        return requestWithPriority;
    }
    
    private Locale locale;
    
    private IRemoteAgent remoteAgent;
}
