package com.torvevia.reports.crprompting;

import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.internal.PropertyBag;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.LOVNetwork;
import com.torvevia.prompting.objectmodel.runtime.PromptingUnit;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Implementation of IDBLogonPromptingUnit.
 * 
 */
public class DBLogonPromptingUnit extends PromptingUnit implements IDBLogonPromptingUnit {

	public DBLogonPromptingUnit() {
		super();
	}

	/**
	 * Create an LOV Network for the db login prompts
	 * @param connectionName the name to give this network
	 * @param locale the locale to use when getting strings
	 * @return a DB Login LOV Network
	 */
	public static ILOVNetwork createDBLogonLOVNetwork(String connectionName, Locale locale) {
		// Builds four prompts: server, database, user ID and password. Each is tagged with its
		// DBLogonPromptType name so a DBLogonPromptingUnit can later find it by type. Server and
		// database are read-only and the password prompt is marked as a password.
		ILOVNetwork network = new LOVNetwork();
		network.setName(connectionName);
		
		Prompt server = new Prompt();
		server.setName(CRPromptingResources.loadString(locale, "server"));
		server.setAllowCustomValue(true);
		server.setValueRequired(true);
		server.setReadOnly(true);
		server.setMetadataProperty(DBLogonPromptTypeMetadataKey, DBLogonPromptType.Server.name());
		
		Prompt database = new Prompt();
		database.setName(CRPromptingResources.loadString(locale, "database"));
		database.setAllowCustomValue(true);
		database.setValueRequired(true);
		database.setReadOnly(true);
		database.setMetadataProperty(DBLogonPromptTypeMetadataKey, DBLogonPromptType.Database.name());
		
		Prompt userId = new Prompt();
		userId.setName(CRPromptingResources.loadString(locale, "userId"));
		userId.setAllowCustomValue(true);
		userId.setValueRequired(true);
		userId.setMetadataProperty(DBLogonPromptTypeMetadataKey, DBLogonPromptType.UserId.name());
		
		Prompt pwd = new Prompt();
		pwd.setName(CRPromptingResources.loadString(locale, "password"));
		pwd.setAllowCustomValue(true);
		pwd.setValueRequired(true);
		pwd.setIsPassword(true);
		pwd.setMetadataProperty(DBLogonPromptTypeMetadataKey, DBLogonPromptType.Password.name());
		
		List<IPrompt> dbprompts = new ArrayList<IPrompt>();
		dbprompts.add(server);
		dbprompts.add(database);
		dbprompts.add(userId);
		dbprompts.add(pwd);
		try {
		 network.addPrompts(dbprompts);
		}
		catch(PromptingException.InvalidNetworkException e) {
			// The four prompts have no dependencies among them, so this exception is treated as
			// impossible; with assertions disabled it is swallowed silently.
			assert(false):"DB LOVNetworks don't have cycles and are never invalid";
		}
		
		return network;
	}

	/**
	 * Constructor
	 * @param connectionName the name to give this connection
	 * @param network the LOV network to use in prompting
	 */
	public DBLogonPromptingUnit(String connectionName, ILOVNetwork network) {
		// The connection name serves as both the unit's name and its ID, and the unit is bound to
		// the network's UUID.
		super(connectionName, connectionName, network.getUUID());
		
		for(IPrompt prompt : network.getAllPrompts()) {
			// Each prompt is indexed by the type name stored in its metadata, and every prompt in
			// the network becomes required. If two prompts share a type, the later one wins.
			dbPromptBag.put(prompt.getMetadataProperty(DBLogonPromptTypeMetadataKey), prompt.getUUID());
			addRequiredPromptID(prompt.getUUID());
		}
	}
	
	/**
	 * Returns the uuid of a prompt accessed by its type.
	 * @param promptType which prompt type you want the uuid for
	 * @return the uuid of the prompt
	 */
	@Override
	public UUID getDBPromptUUID(DBLogonPromptType promptType) {
		// Returns null when no prompt carries this type's metadata.
		return dbPromptBag.get(promptType.name());
	}

	//serialization stuff	
	PropertyBag<String, UUID> dbPromptBag = new PropertyBag<String, UUID>();
	
	private static final String XML_DBLOGONUNIT_BAG = "dbLogonUnitBag";

    @Override
    public Object createMember(String eleName, org.xml.sax.Attributes attrs, XMLSerializationContext ctxt, Map<Object, Object> objState, boolean[] bLoaded) {
    	// Create the Object
        Object newObject = super.createMember(eleName, attrs, ctxt, objState, bLoaded);
        // On load the bag read from XML replaces the one filled by the constructor; it must use
        // the same element name that saveContents writes.
        if (eleName.equals (XML_DBLOGONUNIT_BAG))
        	dbPromptBag = (PropertyBag<String, UUID>)newObject;
        return newObject;
    }

    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext ctxt) throws IOException {
        // The parent's contents are written first and the bag after them; reading relies on the
        // element name, not the position.
        super.saveContents(writer, ctxt);
        writer.writeObjectElement(dbPromptBag, XML_DBLOGONUNIT_BAG, ctxt);
	}
}
