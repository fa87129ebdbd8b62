/*
 * Sorts groups owned by the given username ahead of all other groups. Any two groups that are both
 * owned by that user, or both not owned by them, compare as equal, so a stable sort keeps their
 * earlier order.
 */
package com.util;

import com.taldelor.api.TaldelorGroup;

import java.util.Comparator;

public class GroupComparator implements Comparator<TaldelorGroup>{  
	  
    private String username = null;  
      
    public GroupComparator(String username){  
        this.username = username;  
    }  

    // 自己创建的群排在前面
    @Override
    public int compare(TaldelorGroup o1, TaldelorGroup o2) {  
          
        // Stays 0 when neither owner matches, whether or not the two owners are the same account.
        int flag = 0;  
          
        if(o1.getOwnerAccount().equals(username) && o2.getOwnerAccount().equals(username)){  
            flag = 0; 
        }else if(o1.getOwnerAccount().equals(username)){  
            flag = -1;  
        }else if(o2.getOwnerAccount().equals(username)){  
            flag = 1;  
        }else if(o1.getOwnerAccount().equals(o2.getOwnerAccount())){  
            flag = 0;  
        }  
          
        return flag;  
    } 
}
