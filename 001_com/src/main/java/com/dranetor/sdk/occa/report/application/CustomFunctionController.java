package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.CheckFormulaRequest;
import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.CustomFunctions;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.lib.ICustomFunctionController;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.sdk.occa.report.lib.Strings;

import java.util.EventListener;
import java.util.EventObject;

/**
 * CustomFunctionController class
 */
public class CustomFunctionController extends ReportDocumentAction implements
        ICustomFunctionController
{
    /**
     * Cached top-level list of custom functions. It is filled by setCustomFunctions or fetched on
     * demand by getCustomFunctions. The index-based helpers below work on this cache.
     */
    private CustomFunctions customFunctions = null;

    /**
     * Custom Function controller constructor
     * 
     * @param doc the report client document this controller belongs to
     */
    CustomFunctionController(IReportClientDocument doc)
    {
        super(doc);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.sdk.occa.report.application.ReportDocumentAction#dispatchEvent(ControllerEventType,
     *      EventObject)
     */
    @Override
    void dispatchEvent(ControllerEventType controllerEvent, EventObject eventRel)
            throws ReportSDKException
    {
        // Only CustomFunctionEvent objects can be dispatched. Anything else, null included, is
        // rejected.
        if (!(eventRel instanceof CustomFunctionEvent))
        {
            throw new IllegalArgumentException();
        }

        CustomFunctionEvent event = (CustomFunctionEvent) eventRel;

        // Dispatch the event to ICustomFunctionListeners
        for (EventListener baseListener : getListeners())
        {
            // Listeners of other types registered on this controller are skipped.
            if (!(baseListener instanceof ICustomFunctionControllerEventListener))
            {
                continue;
            }

            ICustomFunctionControllerEventListener listener;
            listener = (ICustomFunctionControllerEventListener) baseListener;

            // Each change arrives as a before/after pair of codes. Codes with no case here are not
            // delivered.
            switch (controllerEvent.value())
            {
                case 1:
                    listener.onAdding(event);
                    break;
                case 0:
                    listener.onAdded(event);
                    break;
                case 9:
                    listener.onRemoving(event);
                    break;
                case 8:
                    listener.onRemoved(event);
                    break;
                case 4:
                    listener.onChanging(event);
                    break;
                case 3:
                    listener.onChanged(event);
                    break;
            }
        }
    }

    /**
     * Given a name, find the CustomFunction index
     * 
     * @param customFuncName
     * @return the index of the custom function, or -1 if not found
     * @throws ReportSDKException
     */
    private int findCustomFunctionIndex(String customFuncName)
            throws ReportSDKException
    {
        // Loads the collection if it is not cached yet, so later index lookups use the same list.
        CustomFunctions cfColl = getCustomFunctions();
        int idx = -1;

        // A null or empty name is an error, not a "not found" result.
        if ((customFuncName == null) || (customFuncName.length() == 0))
        {
            ReportSDKException.throwReportSDKException(-2147213276,
                    SDKResourceManager.getString("Error_EmptyCuctomFuncName", getLocale()));
        }

        if (cfColl != null)
        {
            idx = cfColl.find(customFuncName);
        }

        return idx;
    }

    /**
     * Get the custom function name from a custom function or a name string
     * 
     * @param custObject
     * @return the custom function name
     */
    private String getCustomFunctionName(Object custObject)
    {
        // Accepts a custom function or its name. Any other type, null included, throws
        // IllegalArgumentException.
        String cfName = "";
        if (custObject instanceof ICustomFunction)
        {
            cfName = ((ICustomFunction) custObject).getName();
        }
        else if (custObject instanceof String)
        {
            cfName = (String) custObject;
        }
        else
        {
            throw new IllegalArgumentException();
        }

        return cfName;
    }

    /**
     * Get a CustomFunction from the collection, given a 0 based index
     * 
     * @param index
     * @return ICustomFunction
     */
    ICustomFunction getCustomFunctionAt(int index)
    {
        ICustomFunction default_return = null;

        // Returns null while the collection has not been loaded.
        if (customFunctions != null)
        {
            default_return = customFunctions.getCustomFunction(index);
        }
        return default_return;
    }

    /**
     * Set to the specified Custom Function collection
     * 
     * @param customFunctions
     */
    void setCustomFunctions(CustomFunctions customFunctions)
    {
        this.customFunctions = customFunctions;
    }
    
 
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.sdk.occa.report.lib.ICustomFunctionController#getCustomFunctions()
     */
    public CustomFunctions getCustomFunctions() throws ReportSDKException
    {
        // The assertion fires only when assertions are enabled. Otherwise a missing collection is
        // fetched from the server and cached.
        assert (customFunctions != null);

        CustomFunctions cfColl = customFunctions;

        if (cfColl == null)
        {
            ResultInfo resultInfo = sendRequest(275, 0, null);
            if (ResultCode.FAILED(resultInfo.getResultCode()))
            {
                ExceptionHelper.throwResultInfoException(resultInfo, getLocale());
            }

              // Internal storage for the toplevel list of custom functions.
              cfColl = (CustomFunctions) resultInfo.getResultObj();
              // Cached, so later calls skip the request.
              customFunctions = cfColl;
        }

        return cfColl;
    }
 
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.sdk.occa.report.lib.ICustomFunctionController#modify(Object,
     *      ICustomFunction)
     */
    public void modify(Object custFuncObj, ICustomFunction custFuncObjMod)
            throws ReportSDKException
    {
        checkDesignRights();

        // Validate input parameters
        if (custFuncObjMod == null)
        {
            throw new IllegalArgumentException();
        }

        // Find the custom function and then check for RO name and syntax
        String oldName = getCustomFunctionName(custFuncObj);
        int index = findCustomFunctionIndex(oldName);
        if (index < 0)
        {
            Object[] params = new Object[] { oldName };
            ReportSDKException.throwReportSDKException(-2147213276,
                    SDKResourceManager.getStringWithParams("Error_CustomFunction_NotExist",
                            getLocale(), params));
        }

        // Check the RO property name and ensure the new name is not empty
        String newName = custFuncObjMod.getName();
        // Modify cannot rename: the new name must match the old one, ignoring case. Use rename to
        // change the name.
        if ((newName == null) || (newName.length() == 0))
        {
            ReportSDKException.throwReportSDKException(-2147213276,
                    SDKResourceManager.getString("Error_EmptyCuctomFuncName", getLocale()));
        }
        else if (!newName.equalsIgnoreCase(oldName))
        {
            ReportSDKException.throwReportSDKException(-2147213276,
                    SDKResourceManager.getString("Error_CannotChangeCustomFuncName", getLocale()));
        }

        // Check the syntax value to make sure it is one of the supported values
        validateSyntax(custFuncObjMod.getSyntax());

        // Call CheckFormula() if the formula text has been changed
        boolean ok2ModifyAlias = true;
        Strings dependeeList = new Strings();
        // findCustomFunctionIndex above has loaded the collection, so the index found there is
        // valid here.
        ICustomFunction oldFunction = getCustomFunctionAt(index);
        // The formula is checked only when its text changes; otherwise dependeeList stays empty.
        if (!oldFunction.getText().equals(custFuncObjMod.getText()))
        {
            String statusText = checkFormula(custFuncObjMod, dependeeList);
            if (statusText != null && statusText.length() > 0)
            {
                // A parse error does not stop the modify request. It only skips refreshing
                // dependent formulas below.
                ok2ModifyAlias = false;
            }
        }

        // If Validations passed, modify the custom function
        CustomFunctionModifyRequest rqstInfo = new CustomFunctionModifyRequest();
        rqstInfo.setController(this);
        rqstInfo.initialize(index, custFuncObjMod);
        recordAction(rqstInfo, false);

        // Dependent formulas are refreshed only after the modify request is submitted, and only
        // when the new text parsed without error.
        if (ok2ModifyAlias)
        {
            // Notify listener that these custom function are affected,
            // so they can retrieve the re-serialized custom function
            if (dependeeList.size() > 0)
            {
                reportDocument.getDataDefController().getFormulaFieldController()
                        .recheckDependees(dependeeList);
            }
        }
    }
    
    /**
     * Check the formula text of the custom function and collect its dependees
     * 
     * @param custFunc
     * @param dependeeList receives the names the formula depends on
     * @return the parse error text, or an empty string if the formula is valid
     * @throws ReportSDKException
     */
    String checkFormula(ICustomFunction custFunc, Strings dependeeList)
            throws ReportSDKException
    {
        // Sends the formula to the data-definition controller for checking. The names it depends
        // on are appended to dependeeList, which is not cleared first.
        ResultInfo resultInfo = null;
        String errorText = "";

        if (custFunc == null)
        {
            throw new IllegalArgumentException();
        }

        try
        {
            CheckFormulaRequest checkFormula = new CheckFormulaRequest();
            checkFormula.setID(RequestID.checkFormulaFieldRequest);
            checkFormula.setFieldName(custFunc.getName());
            checkFormula.setFormula(custFunc.getText());
            checkFormula.setSyntax(custFunc.getSyntax());

            resultInfo = reportDocument.getDataDefController().sendRequest(
                    170, 0, checkFormula);
            PropertyBag dependencies = (PropertyBag) resultInfo.getResultObj();
            if (dependencies.containsKey("DependeeList"))
            {
                Strings s2 = (Strings) dependencies.get("DependeeList");
                if (s2 != null)
                {
                    for (int i = 0; i < s2.size(); i++)
                    {
                        dependeeList.add(s2.getString(i));
                    }
                }
            }
        }
        catch (ReportSDKServerException cmde)
        {
            // Only the parse-error code becomes returned text: the localized parse-error message,
            // then " --- " and the server message when that is not empty. Other server errors are
            // rethrown.
            if (cmde.errorCode() == -2147217383)
            {
                errorText = SDKResourceManager.getString("Error_FormulaParseError", getLocale());
                if (cmde.getMessage().length() > 0)
                {
                    errorText += " --- " + cmde.getMessage();
                }
            }
            else
            {
                throw cmde;
            }
        }
        return errorText;
    }

    /**
     * Validate the syntax used for the custom function
     * 
     * @param syntax
     * @throws ReportSDKException
     */
    private void validateSyntax(FormulaSyntax syntax) throws ReportSDKException
    {
        // The syntax must not be null. Values 1 and 2 are accepted; -1 has its own "not supported"
        // message, and any other value gets the "invalid" one.
        switch (syntax.value())
        {
            case 1:
                break;
            case 2:
                break;
            case -1:
                ReportSDKException.throwReportSDKException(-2147213276,
                        SDKResourceManager.getString("Error_CustomFunc_SyntaxNotSupported",
                                getLocale()));
            default:
                ReportSDKException.throwReportSDKException(-2147213276,
                        SDKResourceManager.getString("Error_Invalid_CustomFunc_Syntax", getLocale()));
                break;
        }
    }

    /**
     * Copy the specified custom function to the in-memory model
     * 
     * @param idx
     * @param custFuncInBag
     * @throws ReportSDKException
     */
    void copyCustomFunctionTo(int idx, ICustomFunction custFuncInBag)
            throws ReportSDKException
    {
        assert (customFunctions != null);

        // With assertions disabled, a missing collection makes this method do nothing.
        CustomFunctions cfColl = customFunctions;
        if (cfColl == null)
        {
            return;
        } // end if

        if ((idx < 0) || (idx > cfColl.size()))
        {
            throw new IllegalArgumentException();
        }

        ICustomFunction cfObj = cfColl.getCustomFunction(idx);
        custFuncInBag.copyTo(cfObj, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.sdk.occa.report.lib.ICustomFunctionController#add(ICustomFunction)
     */
    public void add(ICustomFunction custObject) throws ReportSDKException
    {
        checkDesignRights();

        if (custObject == null)
        {
            throw new IllegalArgumentException();
        }

        // Check to see if the specified custom function exists
        int index = findCustomFunctionIndex(custObject.getName());
        if (index >= 0)
        {
            Object[] params = new Object[] { custObject.getName() };
            ReportSDKException.throwReportSDKException(-2147213276,
                    SDKResourceManager.getStringWithParams(
                            "Error_CustomFunction_DuplicateName", getLocale(), params));
        }

        // Check the syntax value to make sure it is one of the supported values
        validateSyntax(custObject.getSyntax());
        
        // Request to add the custom function
        CustomFunctionRequest rqstInfo = new CustomFunctionRequest();
        rqstInfo.setController(this);
        rqstInfo.restoreObject(-1, custObject);
        recordAction(rqstInfo, false);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.sdk.occa.report.lib.ICustomFunctionController#removeCustomFunction(String)
     */
    public void removeCustomFunction(String customFuncName) throws ReportSDKException
    {
        checkDesignRights();

        // Check to see if the specified custom function exists
        int index = findCustomFunctionIndex(customFuncName);
        if (index < 0)
        {
            Object[] params = new Object[] { customFuncName };
            ReportSDKException.throwReportSDKException(-2147213276,
                    SDKResourceManager.getStringWithParams(
                            "Error_CustomFunction_NotExist", getLocale(), params));
        }
        
        // Request to remove the custom function
        CustomFunctionRequest rqstInfo = new CustomFunctionRequest();
        rqstInfo.setController(this);
        rqstInfo.adding = false;
        rqstInfo.reloadObject(index);
        recordAction(rqstInfo, false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.sdk.occa.report.lib.ICustomFunctionController#removeCustomFunction(ICustomFunction)
     */
    public void removeCustomFunction(ICustomFunction custObject) throws ReportSDKException
    {
        // A null argument, or an argument of another type, throws IllegalArgumentException before
        // the name overload checks write access.
        String cfName = getCustomFunctionName(custObject);
        removeCustomFunction(cfName);
    }

    /**
     * Insert a custom function at the specified index
     * 
     * @param idx
     * @param custFuncInBag
     * @return the index at which the custom function was inserted
     */
    int insertCustomFunction(int idx, ICustomFunction custFuncInBag)
    {
        assert (customFunctions != null);

        // With assertions disabled, a missing collection is created empty so the insert can
        // proceed.
        if (customFunctions == null)
        {
            customFunctions = new CustomFunctions();
        }

        // Validate inputs
        int size = customFunctions.size();
        // Out-of-range indexes append instead of failing; for example, idx 7 on a list of 3
        // inserts at 3. The index actually used is returned.
        if ((idx < 0) || (idx > size))
        {
            idx = size;
        }

        // The clone, not custFuncInBag itself, goes into the collection.
        ICustomFunction custFuncMod = (ICustomFunction) custFuncInBag.clone(true);
        customFunctions.add(idx, custFuncMod);

        return idx;
    }

    /**
     * Remove the specified Custom Function from the in-memory collection
     * 
     * @param idx
     */
    void removeCustomFunctionAt(int idx)
    {
        assert (customFunctions != null);
        // Out-of-range indexes are ignored without error.
        if ((idx < 0) || (idx >= customFunctions.size()))
        {
            return;
        }

        customFunctions.remove(idx);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.sdk.occa.report.lib.ICustomFunctionController#rename(ICustomFunction,
     *      String)
     */
    public void rename(ICustomFunction oldObject, String newName)
            throws ReportSDKException
    {
        checkDesignRights();

        // Verify new name
        if ((newName == null) || (newName.length() == 0))
        {
            throw new IllegalArgumentException();
        }

        // A new name that differs only in case counts as the same name, so no request is sent.
        if (newName.equalsIgnoreCase(oldObject.getName()))
        {
            return;
        }

        // Check to see if the specified custom function exists
        String oldName = oldObject.getName();
        int index = findCustomFunctionIndex(oldName);
        if (index < 0)
        {
            Object[] params = new Object[] { oldName };
            ReportSDKException.throwReportSDKException(-2147213276,
                    SDKResourceManager.getStringWithParams(
                            "Error_CustomFunction_NotExist", getLocale(), params));
        }

        // Setup the parameters to modify name
        PropertyBag inParams = new PropertyBag();
        inParams.put("ModifyGeneric_OldName", oldName);
        inParams.put("ModifyGeneric_NewName", newName);

        PropertyBag outParams = new PropertyBag();
        // outParams holds the same two names swapped, the reverse of inParams.
        outParams.put("ModifyGeneric_OldName", newName);
        outParams.put("ModifyGeneric_NewName", oldName);

        // Call the modify Generic Request to rename the function
        RenameCustomFunctionCommand rqstInfo = new RenameCustomFunctionCommand();
        rqstInfo.setBags(outParams, inParams);
        rqstInfo.setController(this);
        recordAction(rqstInfo, true);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.sdk.occa.report.lib.ICustomFunctionController#fetchCustomerFunctionRelation(ICustomFunction)
     */
    public PropertyBag fetchCustomerFunctionRelation(ICustomFunction cuFunc_) throws ReportSDKException
    {
        // Only an opened document is required here, not write access.
        checkDefaultRights();
        PropertyBag reqInfo = new PropertyBag();
        reqInfo.put("FunctionName", cuFunc_.getName());
        ResultInfo resultInfo = sendRequest(
                353, 0, reqInfo);
        return (PropertyBag) resultInfo.getResultObj();
    }

}
