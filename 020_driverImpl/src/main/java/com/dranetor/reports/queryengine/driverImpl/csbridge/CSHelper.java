/*
 * Writes a report of what a ConnectionServer environment offers to standard output, in three
 * sections. The first lists network layer objects with host and process id, the second lists
 * network layers with internal name and comment, and the third lists each layer's databases with
 * family and support levels. It only reads from the environment, and any CSException from it
 * propagates to the caller.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.connectionserver.DataBase;
import com.torvevia.connectionserver.DataBaseSet;
import com.torvevia.connectionserver.Environment;
import com.torvevia.connectionserver.NetworkLayer;
import com.torvevia.connectionserver.NetworkLayerObject;
import com.torvevia.connectionserver.NetworkLayerObjectSet;
import com.torvevia.connectionserver.NetworkLayerSet;
import com.torvevia.connectionserver.PropertySet;
import com.sap.connectivity.foundation.api.CSException;

import java.util.Iterator;

public class CSHelper {
	
	public static void printDBList(Environment environment) throws CSException{
		System.out.println("NetworkLayers Objects");
		NetworkLayerObjectSet nlObjSet = environment.NetworkLayerObjects();
		Iterator<NetworkLayerObject> i = nlObjSet.iterator();
		while( i.hasNext() ){
			NetworkLayerObject nlObj = i.next();
			System.out.println(nlObj.Name()+", "+nlObj.HostName()+" ("+nlObj.ProcessID()+")");
		}
		System.out.println();
		
		System.out.println("NetworkLayers");
		NetworkLayerSet nlSet = environment.NetworkLayers();
		Iterator<NetworkLayer> j = nlSet.iterator();
		while( j.hasNext() ){
			NetworkLayer nl = j.next();			
			System.out.println( nl.Name() +" ["+ nl.InternalName()+"] : " + nl.Comment() );
		}
		System.out.println();
		
		System.out.println("Databases per NetworkLayer");
		
	     // The first pass consumed iterator j, so a fresh one is taken from the same set to walk
	     // the layers again.
	     j = nlSet.iterator();
		while( j.hasNext() ){
			NetworkLayer nl = j.next();
			System.out.println(nl.Name());
			
			DataBaseSet dbSet = environment.DataBases(nl);
			Iterator<DataBase> k = dbSet.iterator();
			while( k.hasNext() ){
				DataBase db = k.next();				
				System.out.print("    "+db.Name()+"\tFamily: "+
							db.Family() );
				// Support levels are printed inside parentheses: a database with Query and
				// StoredProcedure gives "(Query, StoredProcedure)", and one with none gives "()".
				System.out.print(" (");
				if( db.SupportKind().contains(PropertySet.SupportLevel.Query))
					System.out.print("Query");
				if( db.SupportKind().contains(PropertySet.SupportLevel.Repository))
					System.out.print(", Repository");
				if( db.SupportKind().contains(PropertySet.SupportLevel.StoredProcedure))
					System.out.print(", StoredProcedure");
				System.out.println(")");
			}
		}
		
	}


}
