package jp.co.normedex.cardion.spec.analyze;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import jp.co.normedex.cardion.spec.model.KNPParts;
import jp.co.normedex.cardion.spec.util.StringUtility;

public class StateMachineGenerator {

    // 係り受け元の単語定義(かかる側)
    ArrayList<String> stateFindKeywords_;
    ArrayList<String> triggerKeywords_;
    ArrayList<String> guardKeywords_;
    ArrayList<String> guardKeywords2_;
    ArrayList<String> transitionKeywords_;

    /**
     * Keys are known state names; membership here decides whether a name can be used as a state.
     */
    HashMap<String, Integer> entryStateIds_ ;
    /**
     * Maps a name to an alternative that is then looked up in entryStateIds_.
     */
    HashMap<String, String> ruigiDictionary_;
    ArrayList<String> negativePrefix_;
    
    /**
     * Scans parts stpos..endpos inclusive, with endpos as the governing part, and returns a flat
     * list of five strings per row: guard, trigger, action, from-state, to-state. The row count is
     * the largest of the guard, trigger and action list sizes. Missing values and null states are
     * emitted as "".
     */
    private ArrayList<String> parseTransitionImpl(int stpos, int endpos, int lineno, KNPResult linedata, String keyword) {
        // 結果を取り出し
        String guard = "";
        String trigger = "";
        String action = "";
        String fromstatename = null;
        String tostatename = null;

        ArrayList<KNPParts> parts = linedata.getParts();
        KNPParts lastpart = parts.get(endpos);
        int lastindex = lastpart.getMyIndex();

        ArrayList<String> guardlist = new ArrayList<String>();
        ArrayList<String> triggerlist = new ArrayList<String>();
        ArrayList<String> actionlist = new ArrayList<String>();

        String nownpart = "";

        // Step1. 条件、イベント、アクションをを見てみる
        for (int i = stpos; i <= endpos; i++) {
            KNPParts nowpart = parts.get(i);
            String nowword = nowpart.getWord();
            String nowbaseword = nowpart.getBaseWord();

            // 条件文の場合のworkを次の単語から取り出す
            boolean match = false;
            Iterator<String> kiter = guardKeywords_.iterator();
            while (kiter.hasNext()) {
                String nowkey = kiter.next();
                if (nowword.contains(nowkey) || nowbaseword.contains(nowkey)) {
                    // ガードの名詞を拾い上げる(目的語)
                    guard = findNounWord(parts, i, nowkey);
                    // Keywords in guardKeywords2_ stay part of the guard name and are appended
                    // unless the noun already ends with them.
                    if( guardKeywords2_.contains(nowkey) && !guard.endsWith(nowkey)){
                        guard = guard + nowkey;
                    }
                    match = true;
                    // もし、guardそのものがnegativeであれば別名で登録する

                    if( isNegativeWord(nowpart)){
                        guard = "!" + guard;
                    } else {
                        // guardから係り受けされている状態がnegativeと関係している

                        int kindex = nowpart.getKakariIndex();
                        // The dependency index is bounds-checked because it can be negative or out
                        // of range.
                        if( kindex >= 0 && kindex < parts.size()){
                            KNPParts ktargetpart = parts.get(kindex);
                            if( isNegativeWord( ktargetpart ) ){
                                guard = "!" + guard;
                            }
                        }
                    }
                    break;
                }
            }

            // イベント名の場合
            kiter = triggerKeywords_.iterator();
            while (kiter.hasNext()) {
                String nowkey = kiter.next();
                if (nowword.contains(nowkey)) {
                    trigger = findNounWord(parts, i, nowkey, true);
                    match = true;
                    break;
                }
            }

            // Fallback trigger search, run only while no keyword trigger exists. It rescans the
            // whole range for each i.
            if (trigger.length() == 0) {
                // 経路が一致して、「こと」が見つかる場合対象単語の可能性大
                for (int j = stpos; j <= endpos; j++) {
                    KNPParts subpart = parts.get(j);
                    if (subpart.getKakariIndex() == lastindex) {
                        String nowt = subpart.getWordPartTypes().get(0);
                        if (nowt.equals("動詞")) {
                            String findtrg = getKakariWords(parts, stpos, j, subpart.getMyIndex());
                            if( findtrg.length() > 0){
                                trigger = findtrg;
                                match = true;
                                break;
                            }
                        }
                        
                        // こと から記載されている場合
                        if ((j > 0) && subpart.getWord().contains("こと")) {
                            KNPParts prevpart = parts.get(j - 1);
                            nowt = prevpart.getWordPartTypes().get(0);
                            if (nowt.equals("動詞") && (prevpart.getKakariIndex() == subpart.getMyIndex())) {
                                String findtrg = getKakariWords(parts, stpos, j - 1, prevpart.getMyIndex());
                                if( findtrg.length() > 0){
                                    trigger = findtrg;
                                    match = true;
                                    break;
                                }
                            }
                        }
                    } else if (subpart.getType().equals("ガ格") || subpart.getType().equals("ヲ格")
                            || subpart.getType().equals("カラ格")) {
                        // Requires j+1 < endpos, so the next part is always strictly before the
                        // governing part.
                        if( j+1 < endpos ){
                            KNPParts nextpart = parts.get(j+1);
                            String nextword = nextpart.getWord();

                            // 直後にオン・オフが付くものだけがトリガーになる？
                            if( nextpart.getType().equals("動詞") || nextword.startsWith("ON") || nextword.startsWith("OFF") ){
                                trigger = subpart.getWord();
                                if( subpart.getType().equals("カラ格") ){
                                    // Trims the case particle by length: two characters for カラ格
                                    // and one otherwise. For example, "スイッチから" becomes "スイッチ". The
                                    // trigger is then suffixed with ON, OFF or the next word.
                                    trigger = trigger.substring(0, trigger.length()-2);
                                } else {
                                    trigger = trigger.substring(0, trigger.length()-1);
                                }
                                if( nextword.startsWith("ON") ){
                                    trigger = trigger + "ON";
                                } else if( nextword.startsWith("OFF") ){
                                    trigger = trigger + "OFF";
                                } else {
                                    trigger = trigger + nextword;
                                }
                                // The built trigger is kept only if userDefinedName accepts it
                                // with the "E_" prefix argument.
                                if( !userDefinedName(trigger, "E_") ){
                                    trigger = "";
                                }
                            }
                            // This check runs after the one above, so a following noun or ガ格 part
                            // overwrites that result.
                            if( nextpart.getType().equals("名詞") || nextpart.getType().equals("ガ格") ){
                               trigger = subpart.getWord();
                               if( subpart.getType().equals("カラ格") ){
                                   trigger = trigger.substring(0, trigger.length()-2);
                               } else {
                                   trigger = trigger.substring(0, trigger.length()-1);
                               }
                               trigger = trigger + getNounPart(nextpart);
                            }
                        }
                    }
                }
            }

            if (nowpart.isPredicate()) {
                // ヲ格、次はニ格が含まれていないかチェック
                String wostr = "";
                String nistr = "";

                int wokakariidx = -1;
                int nikakariidx = -1;
                // A later ヲ格 or ニ格 before i overwrites an earlier one, so the one closest to the
                // predicate wins.
                for (int j = stpos; j < i; j++) {
                    KNPParts prevpart = parts.get(j);
                    String prevword = prevpart.getWord();
                    String prevtype = prevpart.getType();
                    if (prevtype.equals("ヲ格")) {
                        wostr = prevword;
                        wokakariidx = prevpart.getKakariIndex();
                    }
                    if (prevtype.equals("ニ格")) {
                        nistr = prevword;
                        nikakariidx = prevpart.getKakariIndex();
                    }
                }

                // 単語が状態遷移キーワードか判定してから動詞を追加する
                boolean istransKey = false;
                Iterator<String> tkiter = transitionKeywords_.iterator();
                while( tkiter.hasNext() ){
                    String nowkey = tkiter.next();
                    if( nowword.contains(nowkey) ){
                        istransKey = true;
                    }
                }

                StringBuilder subbuilder = new StringBuilder();
                // A candidate is used only if it depends on the current predicate; index 0 never
                // qualifies.
                if (wokakariidx > 0) {
                    if (wokakariidx == nowpart.getMyIndex()) {
                        subbuilder.append(wostr);
                    }
                }
                if (nikakariidx > 0) {
                    if (nikakariidx == nowpart.getMyIndex()) {
                        subbuilder.append(nistr);
                    }
                }
                // An action is formed only when the predicate is not a transition keyword and has
                // a dependent object, with the object text placed before the predicate's base
                // form.
                if( !istransKey){
                    if( subbuilder.length() > 0){
                        subbuilder.append(nowpart.getBaseWord());
                        action = StringUtility.trimWithMultiSpace(subbuilder.toString());
                        // 既にtriggerやguardに含まれるものを除去する
                        if( action.contains(guard) || action.contains(trigger)){
                            action = "";
                        }
                        if( guard.startsWith("!")){
                            String tmpword = guard.substring(1);
                            if( action.contains(tmpword)){
                                action = "";
                            }
                        }
                    }
                }
                // checkAction blanks any action that contains sign characters or punctuation.
                action = checkAction(action);
            }

            // 対象動詞に係り受けされている名詞を抜き出す
            if (nowpart.getKakariIndex() == lastindex) {
                // 名詞がどの状態を意味するかで、Fromステート、Toステートを判断する

                // 名詞を生成する
                StringBuilder builder = new StringBuilder();
                Iterator<String> witer = nowpart.getWordParts().iterator();
                Iterator<String> titer = nowpart.getWordPartTypes().iterator();
                Iterator<String> dtiter = nowpart.getWordPartDetailTypes().iterator();
                while (witer.hasNext()) {
                    String noww = witer.next();
                    String nowt = titer.next();
                    String nowdt = dtiter.next();
                    if (nowt.equals("名詞")) {
                        builder.append(noww);
                    } else if (builder.length() > 0) {
                        // The first case particle after a noun closes the noun. Otherwise, a noun
                        // accepted by userDefinedName with "S_" is used, and the loop stops at the
                        // first non-noun.
                        if( nowdt.equals("格助詞") && builder.length()>0) {
                            if( isFromState(noww,keyword)){
                                fromstatename = builder.toString();
                                break;
                            }
                            tostatename = builder.toString();
                            break;
                        }
                        String nownown = builder.toString();
                        if(  userDefinedName(nownown,"S_") ){
                            if( isFromState(noww,keyword)){
                                fromstatename = nownown;
                                break;
                            }
                            tostatename = nownown;
                        }
                        break;
                    }
                }
            }
        }

        // 事前辞書からイベント名を検索を行う
        if( trigger.length() == 0 ){
            trigger = findEventFromDictionary(parts,stpos,endpos);
        }

        // Actionが登録されていなければ辞書から設定を行う
        if( action.length() == 0){
            action = findActionFromDictionary(parts,stpos,endpos);
        }
        // Printed to standard output on every call.
        System.out.println("  FIND Action[" + action + "]");

        // The action is dropped when it duplicates the trigger, the trigger without its "!", or
        // either state name.
        if( trigger.equals(action)){
            action = "";
        }
        if( trigger.startsWith("!")){
            String tmpword = trigger.substring(1);
            if( tmpword.equals(action)){
                action = "";
            }
        }
        if( fromstatename != null ){
            if( fromstatename.equals(action)){
                action = "";
            }
        }
        if( tostatename != null ){
            if( tostatename.equals(action)){
                action = "";
            }
        }

        // 末尾から名詞を取得し、直前の助詞でfromStateかtoStateかを判断する
        boolean transFrom = true;
        StringBuilder builder = new StringBuilder();

        // Walks backwards from the part before endpos and collects the trailing run of nouns and
        // non-punctuation symbols. A particle met before the noun run starts, which follows the
        // noun in the text, decides from versus to, defaulting to from. A found noun overrides any
        // from or to state set in Step1.
        for( int i = endpos - 1 ; i >= 0; i--){
            KNPParts nowpart = parts.get(i);
            int partsnum = nowpart.getWordParts().size();
            ListIterator<String> witer = nowpart.getWordParts().listIterator(partsnum);
            ListIterator<String> titer = nowpart.getWordPartTypes().listIterator(partsnum);
            boolean hasOther = false;
            while (witer.hasPrevious()) {
                String noww = witer.previous();
                String nowt = titer.previous();
                if (nowt.equals("名詞") || (nowt.equals("記号") && !isPeriodOrComma(noww))) {
                    builder.insert(0, noww);
                    continue;
                }
                if( builder.length() > 0)
                    break;
                if( nowt.equals("助詞") ){
                    transFrom = isFromState(noww,keyword);
                    continue;
                } else {
                    hasOther = true;
                }
            }
            // The scan stops once a part was left mid-way because a noun run ended, or once a part
            // held a word that is neither noun, symbol nor particle.
            if( witer.hasPrevious() || hasOther) {
                break;
            }
        }
        String findnoun = builder.toString();
        if( findnoun.length() > 0 ){
            if( transFrom )
                fromstatename = findnoun;
            else
                tostatename = findnoun;
        }

        // 状態名から「時」「場合」と記号を取り除く
        if( fromstatename != null && fromstatename.length() > 0){
            fromstatename = fromstatename.replace("時", "");
            fromstatename = fromstatename.replace("場合", "");
            fromstatename = cutSignChars(fromstatename);
        }
        if( tostatename != null && tostatename.length() > 0){
            tostatename = tostatename.replace("時", "");
            tostatename = tostatename.replace("場合", "");
            tostatename = cutSignChars(tostatename);
        }
        if( fromstatename != null && StringUtility.isAllAscii(fromstatename)){
            fromstatename = "";
        }
        if( tostatename != null && StringUtility.isAllAscii(tostatename)){
            tostatename = "";
        }

        // With "中に", the state before "中に" is both from- and to-state. It is used only if it is a
        // known entry state, directly or through ruigiDictionary_.
        if( keyword.equals("中に") ){
            for( int i = stpos ; i < endpos; i++ ){
                KNPParts nowpart = parts.get(i);
                if( nowpart.getWord().endsWith("中に")){
                    String findstate = nowpart.getWord();
                    findstate = findstate.replace("中に", "");
                    if( entryStateIds_.containsKey(findstate)){
                        fromstatename = findstate;
                        tostatename = findstate;
                    } else {
                        String ruiginame = ruigiDictionary_.get(findstate);
                        if( ruiginame != null && entryStateIds_.containsKey(ruiginame)){
                            fromstatename = ruiginame;
                            tostatename = ruiginame;
                        }
                    }
                }
            }
        }

        // 周辺の行に条件が続く場合は別途処理を行う

        guardlist.add(guard);
        triggerlist.add(trigger);
        actionlist.add(action);
        // A guard mentioning "以下" or "次" defers to the following lines. Their guards replace this
        // one, and their triggers and actions are merged by index with " and ". For example,
        // trigger "A" with next-line triggers ["B","C"] gives "A and B" at index 0 and "A and C"
        // at index 1.
        if( guard.contains("以下") || guard.contains("次")){
            ArrayList<String> guards = findGuardFromNextLine(lineno + 1);
            guardlist.clear();
            guardlist.addAll(guards);

            ArrayList<String> reltrigger = findTriggerFromNextLine(lineno + 1);
            for( int i = 0; i < reltrigger.size(); i++){
                String nowtrig = reltrigger.get(i);
                if( nowtrig.length() > 0 ){
                    if( triggerlist.size() <= i){
                        // ここでも以下を結合させる
                        if( trigger.length() > 0){
                            nowtrig = trigger + " and " + nowtrig;
                        } 
                        triggerlist.add(nowtrig);
                    } else {
                        String prevtrig = triggerlist.get(i);
                        if( prevtrig.length() > 0){
                            prevtrig = prevtrig + " and " + nowtrig;
                        } else {
                            prevtrig = nowtrig;
                        }
                        triggerlist.set(i, prevtrig);
                    }
                }
            }
            ArrayList<String> relaction = findActionFromNextLine(lineno + 1);
            for( int i = 0; i < relaction.size(); i++){
                String nowaction = relaction.get(i);
                nowaction = checkAction(nowaction);
                if( nowaction.length() > 0 ){
                    if( actionlist.size() <= i){
                        // ここでも以下を結合させる
                        if( action.length() > 0){
                            nowaction = action + " and " + nowaction;
                        } 
                        actionlist.add(nowaction);
                    } else {
                        String prevaction = actionlist.get(i);
                        if( prevaction.length() > 0){
                            prevaction = prevaction + " and " + nowaction;
                        } else {
                            prevaction = nowaction;
                        }
                        actionlist.set(i, prevaction);
                    }
                }
            }
        }
        // triggerに続く行にtriggerやアクションが続くか確認する
        if( trigger.contains("以下") || guard.contains("次")){
            ArrayList<String> triggers = findTriggerFromNextLine(lineno + 1);
            triggerlist.clear();
            triggerlist.addAll(triggers);

            ArrayList<String> relguard = findGuardFromNextLine(lineno + 1);
            for( int i = 0; i < relguard.size(); i++){
                String nowguard = relguard.get(i);
                if( nowguard.length() > 0 ){
                    if( guardlist.size() <= i){
                        // ここでも以下を結合させる
                        if( guard.length() > 0){
                            nowguard = guard + " and " + nowguard;
                        } 
                        guardlist.add(nowguard);
                    } else {
                        String prevguard = guardlist.get(i);
                        if( prevguard.length() > 0){
                            prevguard = prevguard + " and " + nowguard;
                        } else {
                            prevguard = nowguard;
                        }
                        guardlist.set(i, prevguard);
                    }
                }
            }
            // The action lookup also receives the next-line triggers.
            ArrayList<String> relaction = findActionFromNextLine(lineno + 1, triggers);
            for( int i = 0; i < relaction.size(); i++){
                String nowaction = relaction.get(i);
                if( nowaction.length() > 0 ){
                    if( actionlist.size() <= i){
                        // ここでも以下を結合させる
                        if( action.length() > 0){
                            nowaction = action + " and " + nowaction;
                        } 
                        actionlist.add(nowaction);
                    } else {
                        String prevaction = actionlist.get(i);
                        if( prevaction.length() > 0){
                            prevaction = prevaction + " and " + nowaction;
                        } else {
                            prevaction = nowaction;
                        }
                        actionlist.set(i, prevaction);
                    }
                }
            }
        }

        // actionに続く行にガードやtriggerが続くか確認する
        if( action.contains("以下")  || guard.contains("次") ){
            ArrayList<String> relguard = findGuardFromNextLine(lineno + 1);
            if (guardlist.size() < relguard.size()){
                for (int i = 0; i < relguard.size() - guardlist.size(); i++) {
                    guardlist.add("");
                }
            }
            for( int i = 0; i < relguard.size(); i++){
                String nowguard = relguard.get(i);
                if( nowguard.length() > 0 ){
                    if( guardlist.size() <= i){
                        // ここでも以下を結合させる
                        if( guard.length() > 0){
                            nowguard = guard + " and " + nowguard;
                        } 
                        guardlist.add(nowguard);
                    } else {
                        String prevguard = guardlist.get(i);
                        if( prevguard.length() > 0){
                            prevguard = prevguard + " and " + nowguard;
                        } else {
                            prevguard = nowguard;
                        }
                        guardlist.set(i, prevguard);
                    }
                }
            }

            ArrayList<String> reltrigger = findTriggerFromNextLine(lineno + 1);
            for( int i = 0; i < reltrigger.size(); i++){
                String nowtrig = reltrigger.get(i);
                if( nowtrig.length() > 0 ){
                    if( triggerlist.size() <= i){
                        // ここでも以下を結合させる
                        if( trigger.length() > 0){
                            nowtrig = trigger + " and " + nowtrig;
                        } 
                        triggerlist.add(nowtrig);
                    } else {
                        String prevtrig = triggerlist.get(i);
                        if( prevtrig.length() > 0){
                            prevtrig = prevtrig + " and " + nowtrig;
                        } else {
                            prevtrig = nowtrig;
                        }
                        triggerlist.set(i, prevtrig);
                    }
                }
            }

            // Next-line actions replace the collected actions only after guards and triggers were
            // merged.
            ArrayList<String> actions = findActionFromNextLine(lineno + 1);
            actionlist.clear();
            actionlist.addAll(actions);
        }

        // Pads all three lists to the same length so every row has a guard, a trigger and an
        // action.
        int maxnum = guardlist.size();
        if( maxnum < triggerlist.size() )
            maxnum = triggerlist.size();
        if( maxnum < actionlist.size() )
            maxnum = actionlist.size();

        // 要素数を揃えるために空文字で埋める
        for( int i = guardlist.size(); i < maxnum; i++){
            guardlist.add("");
        }
        for( int i = triggerlist.size(); i < maxnum; i++){
            triggerlist.add("");
        }
        for( int i = actionlist.size(); i < maxnum; i++){
            actionlist.add("");
        }

        // トリガーからエントリー名と一致する項目を探す
        if( fromstatename == null || fromstatename.length() == 0 ){
            for( int i = 0; i < triggerlist.size(); i++){
                String nowtrig = triggerlist.get(i);
                nowtrig = convertFlickWord(nowtrig);
                if( entryStateIds_.containsKey(nowtrig)){
                    fromstatename = nowtrig;
                    break;
                } else {
                    String ruiginame = ruigiDictionary_.get(nowtrig);
                    if( ruiginame != null && entryStateIds_.containsKey(ruiginame)){
                        fromstatename = ruiginame;
                        break;
                    }
                }
            }
        }

        if( keyword.equals("トグル")){
        }

        ArrayList<String> result = new ArrayList<>();
        for( int i = 0; i < maxnum; i++){
            result.add(guardlist.get(i));
            result.add(triggerlist.get(i));
            result.add(actionlist.get(i));
            // State names that are themselves state-find keywords are emitted as "".
            if( fromstatename == null){
                result.add("");
            } else if( stateFindKeywords_.contains(fromstatename)){
                result.add("");
            } else {
                result.add(fromstatename);
            }
            if( tostatename == null){
                result.add("");
            } else if( stateFindKeywords_.contains(tostatename)){
                result.add("");
            } else {
                result.add(tostatename);
            }
        }
        return result;
    }
    
    /**
     * Returns "" if cutSignChars returns null or shortens the text, or if removing "，．、。" shortens
     * it. Otherwise the input is returned unchanged.
     */
    private String checkAction(String action) {
        int origlen = action.length();
        String result = cutSignChars( action );
        if( result == null || result.length() < origlen){
            result = "";
        } else {
            result = result.replaceAll("[，．、。]", "");
            if( result.length() < origlen){
                result = "";
            } else {
                result = action;
            }
        }
        return result;
    }

    // 係り受け関係にある単語を探す
    private String getKakariWords(ArrayList<KNPParts> parts, int stpos, int endpos,
            int targetid) {
        int addcount = 0;
        StringBuilder result = new StringBuilder();
        boolean findSbj = false;
        for (int i = stpos; i < endpos; i++) {
            KNPParts nowpart = parts.get(i);
            if (nowpart.getType().equals("ガ格") || nowpart.getType().equals("カラ格") || nowpart.getType().equals("ヲ格")
                    || (nowpart.getType().equals("ニ格") && findSbj)) {

                if (nowpart.getType().equals("ガ格") || nowpart.getType().equals("カラ格") || nowpart.getType().equals("ヲ格")) {
                    findSbj = true;
                }
                if (nowpart.getKakariIndex() == targetid) {
                    Iterator<String> witer = nowpart.getWordParts().iterator();
                    Iterator<String> titer = nowpart.getWordPartTypes().iterator();
                    while (witer.hasNext()) {
                        String noww = witer.next();
                        String nowt = titer.next();
                        if (nowt.equals("名詞")) {
                            addcount++;
                            result.append(noww);
                        }
                    }
                }
            }
        }
        // 3文字未満の場合は削除
        if (result.toString().length() < 3) {
            result.delete(0, result.length());
        }
        return result.toString();
    }

    /**
     * A part is negative if its word contains "外れ" or "しない", or starts with any entry of
     * negativePrefix_.
     */
    private boolean isNegativeWord(KNPParts targetpart){

        String nowword = targetpart.getWord();
        targetpart.getType();

        if( nowword.contains("外れ"))
            return true;
        if( nowword.contains("しない"))
            return true;

        Iterator<String> niter = this.negativePrefix_.iterator();
        while( niter.hasNext() ){
            String nowpre = niter.next();
            if( nowword.startsWith(nowpre)){
                return true;
            }
        }
        return false;
    }

    // 格情報から下の体言を持ってくる
    private String findNounWord( ArrayList<KNPParts> parts, int stpos, String keyword){
        return findNounWord(parts, stpos, keyword, false);
    }
}
