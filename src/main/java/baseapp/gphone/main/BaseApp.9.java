package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import baseapp.gphone.chat.MailToClient;
import baseapp.gphone.manager.Manager;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import connect4.gphone.main.R;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseApp extends Activity implements MobclixAdViewListener {

    protected View      mainView_;

    protected View      tabView_;
    protected Button    tabLobbyBtn_;
    protected Button    tabChatBtn_;
    protected Button    tabFriendsBtn_;
    protected Button    tabProfileBtn_;
    protected Button    tabMoreBtn_;

    protected View chatsView_;

    protected ImageView  barAvatarIV_;
    protected TextView  barDispNameTV_;
    protected Button    barExitBtn_;
    protected Button    barHelpBtn_;
    protected Button    barMailBtn_;
    protected Button    barRoomBtn_;
    protected Button    barChatBtn_;

    protected View          gameMainView_;
    protected Button        chatRoomsTopBtn_;
    protected Button        privateChatTopBtn_;
    protected Button        mailTopBtn_;
    protected Button        newGameTopBtn_;
    protected Button        gameLobbyTopBtn_;
    protected Button        leaderboardTopBtn_;

    protected View          gameRoomListView_;
    protected GameRoomListAdapter    gameRoomListAdapter_;
    protected ListView      gameRoomLV_;
    protected Button        gameRoomEmptyCreateRoomBtn_;

    protected View              leaderboardView_;
    protected LeaderboardAdapter leaderboardAdapter_;
    protected ListView          leaderboardLV_;
    protected TextView          leaderboardTitleTV_;
    protected Button            rankScoreBtn_;
    protected Button            rankPopBtn_;
    protected Button            rankCoinBtn_;

    protected View              mailView_;
    protected MailAdapter       mailAdapter_;
    protected ListView          mailLV_;
    protected Button            mailShowBtn_;
    protected Button            mailRemoveAllBtn_;
    protected TextView          mailListEmptyTV_;

    protected View      loginView_;
    protected View      loginButtonView_;
    protected ImageView  loginUserAvaIV_;
    protected TextView  loginUserNameTV_;
    protected Button    loginBlogBtn_;
    protected Button    loginNewsBtn_;
    protected Button    loginContactBtn_;

    // ads
    protected View    adView_;
    protected MobclixMMABannerXLAdView mobclixAdView_;

    // system instance
    protected Manager                   manager_;
    protected OnItemClickListener       playerOnItemClickListener_;

    protected String                    login_;
    protected String                    password_;
    protected String                    rankType_ = "score";
    protected String                    rankRange_ = "daily";

    
    protected void initializeLoginView() {
        loginView_ = findViewById(R.id.loginview);

        loginButtonView_ = findViewById(R.id.login_button_view);
        loginUserAvaIV_ = (ImageView)findViewById(R.id.login_user_ava);
        loginUserNameTV_ = (TextView)findViewById(R.id.login_user_name);
        loginButtonView_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // When the server cannot be reached, the click only refreshes the server info and
                // never attempts a login, so the user has to tap again once the info arrives.
                if (!manager_.canConnectToServer()) {
                    // if server is closed ...
                    manager_.getServerInfo();
                } else {
                    // An empty login_ means no account is stored on the device, so the user is
                    // sent to sign-up instead. login_ must be non-null here or the click throws.
                    if (login_.equals("")) {    // no registered user
                        showSignupOptionDialog();
                    } else {    // existed user, try to login
                        // The progress dialog is opened before the request goes out, and nothing
                        // in this handler closes it. Whatever handles the login reply has to
                        // dismiss it.
                        showProgressDialog(getString(R.string.sign_in), getString(R.string.signing_in));
                        // The arguments are positional: login, one-time-encrypted password, the
                        // literal "5", device id, then language code. Reordering or inserting
                        // entries changes what each slot means to the receiver.
                        manager_.login(new String[] {
                                login_,
                                oneTimeEncrypt(password_),
                                "5",
                                getDeviceId_2(),
                                getLanguageCode()
                        });
                    }
                }
            }
        });

        loginBlogBtn_ = (Button)findViewById(R.id.login_blog_btn);
        loginBlogBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("http://www.examplesoft.example"));
                startActivity(viewIntent);
            }
        });

        loginNewsBtn_ = (Button)findViewById(R.id.login_news_btn);
        loginNewsBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("http://news.examplesoft.example/"));
                startActivity(viewIntent);
            }
        });

        loginContactBtn_ = (Button)findViewById(R.id.login_contact_btn);
        loginContactBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@examplesoft.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        getString(R.string.tech_support_email_content) +
                        "Sent from " + getString(R.string.app_name) +
                        "\n" +
                        "(IMEI: " + getDeviceId_2() + ")");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.tech_support_email_title)));
            }
        });
    }

    protected boolean checkIMEI(String imei) {
        boolean ok = true;
        // An id is rejected if it contains "@" or its length falls outside 10 to 18 inclusive. For
        // example, 9 characters fail and 18 pass.
        if ( (imei.contains("@")) || (imei.length() < 10) || (imei.length() > 18) ) {
            ok = false;
            toastS("{close}" + getString(R.string.check_imei_invalid));
        }
        return ok;
    }
    
    /**
     * The checks run in order (empty, mismatch, longer than 20), and only the first failure is
     * toasted. The length is tested only after both entries match, so checking pw alone covers pw2
     * too.
     */
    protected boolean checkPW(String pw, String pw2) {
        boolean ok = true;
        if (pw.equals("")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_pw_none));
        } else if (!pw.equals(pw2)) {
            ok = false;
            toastS("{close}" + getString(R.string.check_pw_not_match));            
        } else if (pw.length()>20) {
            ok = false;
            toastS("{close}" + getString(R.string.check_pw_long));
        }
        return ok;
    }

    /**
     * A display name must be non-empty, at most 10 chars (UTF-16 units), and must not start with a
     * space. It must not contain the reserved words in any case, and every char must pass the
     * per-character test. Substring matching means a name like "Sysop" is rejected by the "sys"
     * rule. Only the first failing rule is toasted.
     */
    protected boolean checkDisplayName(String disp) {
        boolean ok = true;

        if (disp.equals("")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_none));
        } else if (disp.length()>10) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_short));
        } else if (disp.startsWith(" ")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_start_space));
        } else if (disp.toLowerCase().contains("develop")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_no_develop));
        } else if (disp.toLowerCase().contains("examplesoft")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_no_cloudroid));
        } else if (disp.toLowerCase().contains("admin")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_no_admin));
        } else if (disp.toLowerCase().contains("sys")) {
            ok = false;
            toastS("{close}" + getString(R.string.check_dispname_no_sys));
        } else {
            // Each char is accepted if it lies in one of chineseUnicodeBlocks, is a letter or
            // digit, or passes isSpace. The first char that fails stops the loop, so only one
            // toast is shown. Punctuation such as "_" or "." is refused.
            for (char ch : disp.toCharArray()) {
                boolean allowed = false;
                Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
                if (chineseUnicodeBlocks.contains(block)) {
                    allowed = true;
                } else if (Character.isLetter(ch)) {
                    allowed = true;
                } else if (Character.isDigit(ch)) {
                    allowed = true;
                } else if (Character.isSpace(ch)) {
                    allowed = true;
                }
                if (!allowed) {
                    ok = false;
                    toastS("{close}" + getString(R.string.check_dispname_char));
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * An empty address passes only when canByPass is true; otherwise it is refused. Non-empty
     * input must match the whole pattern, whatever canByPass is.
     */
    protected boolean checkEmail(String email, boolean canByPass) {
        boolean ok = true;
        if (email.equals("")) {
            if (!canByPass) {
                ok = false;
                toastS("{close}" + getString(R.string.check_email_none));
            }
        } else {
            // check email format
            String EMAIL_PATTERN =
                    "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@"
                            + "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*"
                            + "(\\.[A-Za-z]{2,})$";
            // The pattern is compiled again on every call.
            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(email);
            if (!matcher.matches()) {
                ok = false;
                toastS("{close}" + getString(R.string.invalid_email));
            }
        }
        return ok;
    }

    protected void initializeMainView() {
        mainView_ = findViewById(R.id.mainview);

        tabView_ = findViewById(R.id.tab_bar);

        tabLobbyBtn_ = (Button)findViewById(R.id.tab_lobby);
        tabLobbyBtn_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showView(12);
            }
        });
        tabChatBtn_ = (Button)findViewById(R.id.tab_chat);
        tabChatBtn_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showView(16);
            }
        });
        tabFriendsBtn_ = (Button)findViewById(R.id.tab_friends);
        tabFriendsBtn_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showView(5);
            }
        });
        tabProfileBtn_ = (Button)findViewById(R.id.tab_profile);
        tabProfileBtn_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showView(8);
            }
        });
        tabMoreBtn_ = (Button)findViewById(R.id.tab_more);
        tabMoreBtn_.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showView(11);
            }
        });
    }

    @Override
    public void onSuccessfulLoad(MobclixAdView adView) {
        // The banner is shown only after an ad has actually loaded.
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailedLoad(MobclixAdView adView, int error) {
        // On a failed load the banner uses GONE, not INVISIBLE, so it takes no layout space.
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdClick(MobclixAdView adView) {
    }

    @Override
    public void onCustomAdTouchThrough(MobclixAdView adView, String string) {
    }

    @Override
    public String keywords() {
        // keywords() and query() return the same list, so any change should be made in both.
        return "game,online,friend,social,chat,mail,fun,girl,boy,chess,tetris,checkers,jewels,blocks";
    }

    @Override
    public String query() {
        return "game,online,friend,social,chat,mail,fun,girl,boy,chess,tetris,checkers,jewels,blocks";
    }

    @Override
    public boolean onOpenAllocationLoad(MobclixAdView adView, int code) {
        return false;
    }

    protected void initializeAds() {
        adView_ = findViewById(R.id.adview);
        mobclixAdView_ = (MobclixMMABannerXLAdView)findViewById(R.id.mobclix_adview);
    }

    protected void initializeTopBar() {
        barAvatarIV_ = (ImageView)findViewById(R.id.bar_avatar);
        barDispNameTV_ = (TextView)findViewById(R.id.bar_dispname);
        barExitBtn_ = (Button)findViewById(R.id.bar_exit);
        barExitBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit();
            }
        });
        barHelpBtn_ = (Button)findViewById(R.id.bar_help);
        barHelpBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(10);
            }
        });
        barMailBtn_ = (Button)findViewById(R.id.bar_mail);
        barMailBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null mailAdapter_ means the mail list view has not been set up yet, so a full
                // mail download is requested first. The view switch happens right away, before
                // that download finishes.
                if (mailAdapter_ == null) {
                    showProgressDialog(getString(R.string.download_mail), getString(R.string.downloading_mail));
                    manager_.getMails();
                }
                // This runs whether or not a download was started.
                showView(19);
            }
        });
        barChatBtn_ = (Button)findViewById(R.id.bar_chat);
        barChatBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(18);
            }
        });
        barRoomBtn_ = (Button)findViewById(R.id.bar_room);
        barRoomBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a room the button only shows an error dialog and the view is not
                // changed.
                if (manager_.gameRoom() == null) {
                    final Dialog dlg = StyledAlertDialog.create(getString(R.string.error), getString(R.string.game_room_not_in), BaseApp.this);
                    StyledAlertDialog.okButton(dlg, getSysImageString("{check}" + getString(R.string.ok)), null);
                    dlg.show();
                } else {
                    showView(3);
                }
            }
        });

    }

    protected void initializeGameMainView() {
        gameMainView_ = findViewById(R.id.game_lobby_leaderboard_view);

        newGameTopBtn_ = (Button)findViewById(R.id.top_button_new_game);
        newGameTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createGameRoom();
            }
        });
        gameLobbyTopBtn_ = (Button)findViewById(R.id.top_button_lobby);
        gameLobbyTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(12);
            }
        });
        leaderboardTopBtn_ = (Button)findViewById(R.id.top_button_leaderboard);
        leaderboardTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(15);
            }
        });
    }

    protected void initializeGameRoomListView() {
        gameRoomListView_ = findViewById(R.id.gameroomlistview);

        gameRoomListAdapter_ = new GameRoomListAdapter(this);

        gameRoomLV_ = (ListView)findViewById(R.id.groomlist); 
        gameRoomLV_.setAdapter(gameRoomListAdapter_);
        gameRoomLV_.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
            	// The position is captured in a final local so the confirm button's listener can
            	// use it later.
            	final int selection = arg2;
            	// If the tapped room is the current one, its view simply opens. A different room
            	// needs confirmation to leave first, and without a current room it is joined
            	// directly.
            	if (manager_.gameRoom()!=null) {
                	// Rooms are compared by id via equals, so the current room's id must be
                	// non-null here.
                	if (manager_.gameRoom().getId().equals(gameRoomListAdapter_.getRoom(arg2).getId())) {
                    	showView(3);
                	} else {	// different room
                        final Dialog dlg = StyledConfirmDialog.create(getString(R.string.leave_room),
                        		getString(R.string.leave_room_join_new), BaseApp.this);
                		StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new OnClickListener() {
                			public void onClick(View v) {
                				// The dialog is dismissed only after the join call returns.
                				joinGameRoom(selection);
                				dlg.dismiss();
                			}
                		});
                		StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
                		dlg.show();
                	}
            	} else {	// not in a room
                	joinGameRoom(arg2);
            	}
            }
        });

        gameRoomEmptyCreateRoomBtn_ = (Button)findViewById(R.id.groomemptycreate);
        gameRoomEmptyCreateRoomBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createGameRoom();
            }
        });
    }

    protected void initializeLeaderboardView() {
        leaderboardView_ = findViewById(R.id.userranklistview);

        leaderboardLV_ = (ListView)findViewById(R.id.userranklist);
        leaderboardAdapter_ = new LeaderboardAdapter(this);
        leaderboardLV_.setAdapter(leaderboardAdapter_);
        // The listener reference is read at this moment. playerOnItemClickListener_ must be
        // assigned before this method runs; assigning it later does not reach this list.
        leaderboardLV_.setOnItemClickListener(playerOnItemClickListener_);
        leaderboardTitleTV_ = (TextView)findViewById(R.id.userrank_title);
        // The initial title matches the defaults of rankType_ ("score") and rankRange_ ("daily").
        leaderboardTitleTV_.setText(getString(R.string.rank_by_daily_score));

        rankScoreBtn_ = (Button)findViewById(R.id.sub_button_rank_score);
        rankScoreBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRankScoreDialog();
            }
        });
        rankPopBtn_ = (Button)findViewById(R.id.sub_button_rank_pop);
        rankPopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popularity ranks have no time range, so the range is cleared. The adapter is
                // emptied before the update so rows from the previous ranking are not shown under
                // the new title.
                rankRange_ = "";
                rankType_ = "popularity";
                leaderboardTitleTV_.setText(getString(R.string.rank_by_pop));
                leaderboardAdapter_.clear();
                updateUserRank();
            }
        });
        rankCoinBtn_ = (Button)findViewById(R.id.sub_button_rank_coin);
        rankCoinBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coin ranks have no time range either, and the same clear-then-update order
                // applies.
                rankRange_ = "";
                rankType_ = "cash";
                leaderboardTitleTV_.setText(getString(R.string.rank_by_coin));
                leaderboardAdapter_.clear();
                updateUserRank();
            }
        });
    }

    protected void initializeChatsView() {
        chatsView_ = findViewById(R.id.chats_view);

        chatRoomsTopBtn_ = (Button)findViewById(R.id.top_button_chat_rooms);
        chatRoomsTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(16);
            }
        });
        privateChatTopBtn_ = (Button)findViewById(R.id.top_button_private_chat);
        privateChatTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(18);
            }
        });
        mailTopBtn_ = (Button)findViewById(R.id.top_button_mail);
        mailTopBtn_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(19);
            }
        });
    }

    protected void initializeMailListView() {
    	mailView_ = findViewById(R.id.mail_view);
        
        mailAdapter_ = new MailAdapter(this);
    	
    	mailLV_ = (ListView)findViewById(R.id.mail_list);
    	mailLV_ .setAdapter(mailAdapter_);
    	
    	mailLV_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mail_detail belongs to the tapped row, so tapping the row toggles only that
				// mail's detail.
				View mailDetailView = view.findViewById(R.id.mail_detail);
				if (mailDetailView.isShown()) {
			    	mailDetailView.setVisibility(View.GONE);
			    	// -1 tells the adapter that no mail is open.
			    	mailAdapter_.setMailOpeningPosition(-1);
				} else {
					MailToClient mail = mailAdapter_.getMail(position);
			    	// field 7: content, field 0: mail id, field 6: read status
			    	if (mail.getField(7)==null) {
			    		showProgressDialog(getString(R.string.download_mail), getString(R.string.downloading_mail));
			    		manager_.getMailContent(mail.getField(0));
			    	}
			    	// Opening the mail moves its read status from "1" to "2" locally only. No
			    	// request is sent for that here, and other values are left unchanged. Field 6
			    	// must be non-null.
			    	if (mail.getField(6).equals("1")) {
			    		mail.setField(6, "2");
			    	}
			    	mailDetailView.setVisibility(View.VISIBLE);
			    	mailAdapter_.setMailOpeningPosition(position);
				}
			}
    	});
    	
    	mailShowBtn_ = (Button)findViewById(R.id.mail_show);
    	mailShowBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
	    		showProgressDialog(getString(R.string.download_mail), getString(R.string.downloading_mail));
	    		// This requests the headers of all mails, not their bodies.
	    		manager_.getAllMailHead();
			}
    	});
    	
    	mailRemoveAllBtn_ = (Button)findViewById(R.id.mail_remove_all);
    	mailRemoveAllBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                final Dialog dlg = StyledConfirmDialog.create(getString(R.string.remove_all_mails_title),
                		getString(R.string.remove_all_mails_content), BaseApp.this);
        		StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new OnClickListener() {
        			public void onClick(View v) {
	    				// The server removal is requested and the local list is cleared at once,
	    				// without waiting for a reply.
	    				manager_.removeAllMail();
	    				mailAdapter_.removeAllMail();
	    				dlg.dismiss();
        			}
        		});
        		StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
        		dlg.show();
			}
    	});

        mailListEmptyTV_ = (TextView)findViewById(R.id.mail_list_empty);
    }

}
