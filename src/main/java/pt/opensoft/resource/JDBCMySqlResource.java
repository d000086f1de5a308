package pt.opensoft.resource;

import java.sql.SQLException;

/**
 * MySql specific resource with the capabilities needed to handle transactions
 * defined in Jdbc2
 */
public class JDBCMySqlResource extends JDBCResource implements Resource
{
    
    /**
     * Same as a JDBCResource except this resource cannot autocommit.
     * @see JDBCResource
     */
    public void start() throws ResourceException
    {
        // The connection exists only after super.start, so autocommit is switched off afterwards.
        // Commits then have to be explicit.
        super.start();
        try
        {
            _dbc.executeUpdateString("SET AUTOCOMMIT = 0");
        }
        catch (SQLException e)
        {
            // Only the SQL error message is carried over.
            throw new ResourceException(e.getMessage());
        }
    }
}
