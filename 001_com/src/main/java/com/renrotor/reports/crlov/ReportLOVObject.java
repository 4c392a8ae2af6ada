/*
 * An LOV object that also carries a report query definition and includes it in the base class's
 * XML reading and writing, cloning and content comparison. The definition is read from and written
 * to the "QueryDefinition" member, and it is null until it is set or read.
 */
package com.renrotor.reports.crlov;

import com.renrotor.lov.LOVObject;
import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.data.IQueryDefinition;
import com.jalrolor.sdk.occa.report.data.QueryDefinition;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportLOVObject extends LOVObject {
    
	private static final String TYPE_NAME = "BusinessObjects.ReportLOVObject";
	private static final String QUERY_DEFINITION_NAME = "QueryDefinition";
	
	/**
	 * Package-visible and null by default; ReportLOVDataSource reads it through getQueryDefinition
	 * to resolve fields.
	 */
	IQueryDefinition queryDefinition = null;
	
	public ReportLOVObject() {
		super();
		this.lovTag = TYPE_NAME;
    }
	
	public void setQueryDefinition( IQueryDefinition queryDefinition ) {
		this.queryDefinition = queryDefinition;
	}
	
	public IQueryDefinition getQueryDefinition() {
		return queryDefinition;
	}
	
	public Object createMember(String member, Attributes properties, XMLSerializationContext context, 
			Map parsingState, boolean[] needsReadCall) {
		if(member.equals(QUERY_DEFINITION_NAME)){
		 	Object obj = ClassFactory.createObject(properties, context, needsReadCall);
		 	// The cast requires the concrete QueryDefinition class, so a factory result of any
		 	// other IQueryDefinition type throws ClassCastException.
		 	queryDefinition = (QueryDefinition) obj;
		 	return obj;
		} else {
		 	return super.createMember( member, properties, context, parsingState, needsReadCall );
		}
	}
	
	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        super.saveContents(writer, context);
        // A null query definition is not written; one that is not a QueryDefinition throws
        // a ClassCastException here.
        QueryDefinition qd = (QueryDefinition)queryDefinition;
		if (qd != null) {
			qd.save(writer, "QueryDefinition", context);
		}
    }
	  
    public Object clone( boolean forceTransient ) {  
    	// The clone starts as a new default instance, so all of its state comes from copyTo.
    	ReportLOVObject newInstance = new ReportLOVObject();
    	copyTo( newInstance, forceTransient );
    	return newInstance;
    }
    
	public void copyTo( Object destination, boolean forceTransient ){
		ReportLOVObject target = (ReportLOVObject) destination;
		super.copyTo( target, forceTransient );
		// Without forceTransient, or with a null definition, the target shares the same reference.
		// Otherwise the definition is copied into the target's existing one when CloneUtil allows
		// it, and otherwise the target gets a clone.
		if(queryDefinition != null && forceTransient) {
			if (CloneUtil.canCopyTo(queryDefinition, target.queryDefinition)) {
				queryDefinition.copyTo(target.queryDefinition, forceTransient);
			}
			else {
				target.queryDefinition = (IQueryDefinition) queryDefinition.clone(forceTransient);
			}
		}
		else {
			target.queryDefinition = queryDefinition;
		}
	}
	
	public boolean hasContent( Object ob2 ) {  
		if(!(ob2 instanceof ReportLOVObject)){
   		 	return false;
        }
		// The base comparison runs before the cast, and the query definitions are compared last
		// through CloneUtil.hasContent.
		if(!super.hasContent( ob2 )){
			return false;
		}
		ReportLOVObject rlo2 = (ReportLOVObject)ob2;
   		if( !CloneUtil.hasContent( queryDefinition, rlo2.queryDefinition ) ){
   			return false;
   		}
   		
   		return true;
   	}
}
