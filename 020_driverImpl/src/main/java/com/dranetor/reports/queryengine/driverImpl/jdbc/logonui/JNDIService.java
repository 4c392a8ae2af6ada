/*
 * Lists every name under a JNDI starting context on a server and returns the ones that resolve to
 * a DataSource. GetDataSources opens an InitialContext through GetInitialContext, then ViewAll
 * walks the naming tree depth-first into the shared treeList as (depth, name) pairs. The loop in
 * GetDataSources turns each leaf of that list into a slash-joined path in nameList, and each path
 * is then looked up and kept if it is a DataSource. All calls go through one lock because
 * treeList, nameList and serverType are static and rebuilt on every call.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc.logonui;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class JNDIService
{
	private enum ServerType
	{
		WEBLOGIC, WEBSPHERE
	}

	/**
	 * One entry of the flattened tree: its depth below the starting context (0 for direct
	 * children) and its bare name.
	 */
	private static class Node
	{
		int	deep;
		String nodeName;

		public Node(int deep, String nodeName)
		{
			this.deep = deep;
			this.nodeName = nodeName;
		}

		public int GetDeep()
		{
			return deep;
		}

		public String GetNodeName()
		{
			return nodeName;
		}
	}
	
	private static final Logger logger = Logger.getLogger("com.dranetor.reports.queryengine.driverImpl.jdbc.logonui");
	private static final String semaphore = "sema";
	private static ServerType serverType = null;
	/**
	 * Filled by ViewAll in depth-first order, so each node's descendants follow it directly; the
	 * path builder depends on that order.
	 */
	private static List<JNDIService.Node> treeList = new ArrayList<JNDIService.Node>();
	private static List<String> nameList = new ArrayList<String>();
	
	public static List<String> GetDataSources(String initialContextFactory, String url, String userName, String password, String initialContext) throws NamingException, Exception
	{
		List<String> dataSources = new ArrayList<String>();
		logger.log(Level.DEBUG, "Enter getDataSourceName()");
		logger.log(Level.INFO, "Start Searching");
		// A string literal is interned, so this locks the same object as the semaphore constant
		// and serializes every call.
		synchronized ("sema")
		{
			Context ctx = null;
			Context rootCtx = null;
			try
			{
				ctx = GetInitialContext(initialContextFactory, url, userName, password);
			}
			catch (NamingException ne)
			{
				throw ne;

			}
			catch (Exception e)
			{
				throw e;
			}
			try
			{
				// Both lists are static and would otherwise keep entries from the previous search.
				if (!treeList.isEmpty())
				{
					treeList.clear();
					nameList.clear();
				}
				ViewAll(ctx, initialContext, 0);
				// build the full path of every leaf node by walking back up to its root
				l1: for (int i = 0; i < treeList.size(); i++)
				{
					int treeIndex = treeList.get(i).GetDeep();
					String treeName = treeList.get(i).GetNodeName();

					// An entry is a leaf when it is last or the next entry is not deeper. With
					// (0,jdbc),(1,pool),(2,ds1),(1,ds2), ds1 walks back through pool to jdbc
					// giving "jdbc/pool/ds1", and ds2 skips ds1 and pool to give "jdbc/ds2".
					if (i == treeList.size() - 1)
					{
						if (treeIndex == 0)
						{
							nameList.add(treeName);
						}
						else
						{
							for (int j = i; j >= 0; j--)
							{
								if (treeList.get(j).GetDeep() == 0)
								{
									treeName = treeList.get(j).GetNodeName() + "/" + treeName;
									nameList.add(treeName);
									continue l1;
								}
								// Only the closest earlier entry one level up is its parent, so
								// treeIndex drops by one at each match.
								if (treeList.get(j).GetDeep() == treeIndex - 1)
								{
									treeIndex--;
									treeName = treeList.get(j).GetNodeName() + "/" + treeName;
								}
							}
						}
					}
					else if (treeList.get(i + 1).GetDeep() <= treeList.get(i).GetDeep())
					{
						if (treeIndex == 0)
						{
							nameList.add(treeName);
						}
						else
						{
							for (int j = i; j >= 0; j--)
							{
								if (treeList.get(j).GetDeep() == 0)
								{
									treeName = treeList.get(j).GetNodeName() + "/" + treeName;
									nameList.add(treeName);
									continue l1;
								}
								if (treeList.get(j).GetDeep() == treeIndex - 1)
								{
									treeIndex--;
									treeName = treeList.get(j).GetNodeName() + "/" + treeName;
								}
							}
						}
					}
				}
				
				// WEBSPHERE is set inside GetInitialContext for each call, so only a websphere
				// factory takes this branch.
				if(serverType == ServerType.WEBSPHERE)
				{                
	                for (int i = 0; i < nameList.size(); i++)
	                {
	                	String name = nameList.get(i);
	                	System.out.println((i + 1) + " " + nameList.get(i));
	                	try
	                	{
	                		// Here the names are resolved from the initial context with the
	                		// starting context prefixed.
	                		if(ctx.lookup(initialContext + "/" + name) instanceof DataSource)
	                			dataSources.add(name);
	                	}
	                	catch(Exception e)
	                	{
	                		// A name that fails to resolve is logged and skipped, so one bad entry
	                		// does not end the search.
	                		logger.log(Level.FATAL, e.getMessage());	
	                	}
	                }
				}
				else
				{
					// With an empty starting context the names are already relative to ctx and no
					// subcontext is needed.
					if(!initialContext.equals(""))
					{
						rootCtx = ctx;
						ctx = (Context)ctx.lookup(initialContext);
					}
					
	                for (int i = 0; i < nameList.size(); i++)
	                {
	                	String name = nameList.get(i);
	                	System.out.println((i + 1) + " " + nameList.get(i));
	                	try
	                	{
	                		if(ctx.lookup(name) instanceof DataSource)
	                			dataSources.add(name);
	                	}
	                	catch(Exception e)
	                	{
	                		logger.log(Level.FATAL, e.getMessage());	
	                	}
	                }
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				// Closes whichever context ctx last referred to, and the initial context if a
				// subcontext was looked up.
				CloseContext(ctx);
				CloseContext(rootCtx);
			}
			logger.log(Level.DEBUG, "Leave getDataSourceName()");
		}
		return dataSources;
	}

	@SuppressWarnings("unchecked")
	private static Context GetInitialContext(String initialContextFactory, String url, String userName, String password) throws Exception
	{
		Hashtable ht = new Hashtable();
		Context initCtx = null;

		// Reset on every call so a previous WebSphere connection does not affect the next one; a
		// factory class name containing "websphere" is the only test.
		serverType = null;
		if (initialContextFactory.indexOf("websphere") != -1)
		{
			serverType = ServerType.WEBSPHERE;
		}

		ht.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
		ht.put(Context.PROVIDER_URL, url);
		ht.put(Context.SECURITY_PRINCIPAL, userName);
		ht.put(Context.SECURITY_CREDENTIALS, password);

		try
		{
			initCtx = new InitialContext(ht);
		}
		catch (NamingException ne)
		{
			throw ne;
		}
		catch (Exception e)
		{
			throw e;
		}
		return initCtx;
	}

	/**
	 * Lists the context named now and records each child at the given level before descending into
	 * it, which gives the pre-order the path builder needs.
	 */
	private static void ViewAll(Context newCtx, String now, int level)
	{
		NamingEnumeration<NameClassPair> ne = null;
		try
		{
			ne = newCtx.list(now);
			while (ne.hasMoreElements())
			{
				Object obj = (Object) ne.next();
				String next = GetRealName(obj.toString());

				JNDIService.Node aNode = new JNDIService.Node(level, next);
				treeList.add(aNode);

				next = now + "/" + next;

				try
				{
					// Entries that are not contexts fail this cast and are skipped as leaves; any
					// other lookup failure is skipped too.
					Context nextCtx = (Context) newCtx.lookup(next);
					try
					{
						// The child context itself is listed, so an empty name is passed down.
						ViewAll(nextCtx, "", level + 1);
					}
					finally
					{
						CloseContext(nextCtx);
					}
				}
				catch (ClassCastException cce)
				{

				}
				catch (Exception ex)
				{

				}
			}
		}
		catch (NamingException ex)
		{
			logger.log(Level.FATAL, ex.getMessage());
		}
		finally
		{
			if (ne != null)
			{
				try
				{
					ne.close();
				}
				catch (NamingException ex)
				{
					logger.log(Level.FATAL, ex.getMessage());
				}
			}
		}
	}

	/**
	 * Keeps the text before the last colon of a NameClassPair string, e.g. "ds1:
	 * javax.sql.DataSource" gives "ds1".
	 */
	private static String GetRealName(String orgName)
	{
		int where = orgName.lastIndexOf(":");
		return orgName.substring(0, where);

	}

	/**
	 * Ignores null and logs a close failure rather than throwing, so it can run in finally blocks.
	 */
	private static void CloseContext(Context ctx)
	{
		try
		{
			if (ctx != null)
			{
				ctx.close();
			}
		}
		catch (NamingException ne)
		{
			logger.log(Level.FATAL, ne.getMessage());
		}
	}
}
