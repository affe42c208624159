/*
 * Holds a fixed reference table of ShenSha signs, keyed by ShenShaType, with each value a
 * ShenShaRule of Chinese display text. Nothing is computed. Each entry records which chart
 * position the sign is read from (baseOn), the traditional matching rule as prose, what the sign
 * means, and what it favors or warns against. Callers look a type up in the map to fetch its text,
 * and the table is exposed only as a read-only Map.
 */
package com.evvorio.app.domain.model

/**
 * As a Kotlin object, this is a single shared instance that is initialized on first access, so
 * every caller reads the same map.
 */
object ShenShaRules {
    /**
     * mapOf keeps insertion order, so iterating lists the signs as written, and get returns null
     * for a type without an entry. baseOn names the chart position a rule reads: year branch (年支),
     * day branch (日支), year stem (年干), day stem (日干), month branch (月支), day pillar (日柱), all four
     * pillars (四柱), or the twelve life stages (十二长生). In TAOHUA's rule, a day branch of 子 falls in
     * 申子辰, so the sign appears where 酉 does. YUEDE points to stems rather than branches, and
     * DIWANG and LINGGUAN describe a stage instead of a match.
     */
    val rules: Map<ShenShaType, ShenShaRule> = mapOf(
        ShenShaType.YIMA to ShenShaRule(
            name = "驿马", baseOn = "年支",
            rule = "申子辰见寅午戌为驿马，亥卯未见巳酉丑为驿马，寅午戌见申子辰为驿马，巳酉丑见亥卯未为驿马",
            meaning = "驿马为走动、迁移之神。命中带驿马，主一生奔波走动，适宜外出发展。驿马在年柱主他乡，在月柱主兄弟，在日支主自己，在时柱主子女。",
            favorable = "宜出外闯荡、经商、流动发展",
            unfavorable = "不宜守成、久留原地"
        ),
        ShenShaType.TAOHUA to ShenShaRule(
            name = "桃花", baseOn = "日支",
            rule = "申子辰见酉为桃花，亥卯未见午为桃花，寅午戌见卯为桃花，巳酉丑见子为桃花",
            meaning = "桃花为姻缘之神，又名咸池。命中带桃花，主容貌秀丽，异性缘佳。桃花在年柱主祖辈，在月柱主父母/兄弟，在日支为自己，在时柱主子女。",
            favorable = "利于姻缘、艺术才华",
            unfavorable = "酒色过度"
        ),
        ShenShaType.WENCHANG to ShenShaRule(
            name = "文昌", baseOn = "年干",
            rule = "甲乙见丙丁，丙丁见戊己，戊己见庚辛，庚辛见壬癸，壬癸见甲乙",
            meaning = "文昌为文魁星，聪明过人，利学业功名。命中带文昌，学业必成，才华出众，文笔过人。",
            favorable = "利于学业、考试、著书立说",
            unfavorable = "不宜武断行事"
        ),
        ShenShaType.YANGREN to ShenShaRule(
            name = "羊刃", baseOn = "日干",
            rule = "甲见卯、乙见寅、丙戊见午、丁己见巳、庚见酉、辛见申、壬见子、癸见亥",
            meaning = "羊刃为刚暴之神，利器之神。命中带羊刃，刚强果断，有权威，但易冲动惹祸。需有制化方为吉。",
            favorable = "利武职、竞争、开创",
            unfavorable = "慎防刀兵之灾、冲动惹祸"
        ),
        ShenShaType.JIANGXING to ShenShaRule(
            name = "将星", baseOn = "年支",
            rule = "子午卯酉见子午卯酉，辰戌丑未见辰戌丑未",
            meaning = "将星为权力之神，有组织管理之才。命中带将星，有领导才能，能服众人。",
            favorable = "利管理、领导、武职",
            unfavorable = "不宜优柔寡断"
        ),
        ShenShaType.HUAGAI to ShenShaRule(
            name = "华盖", baseOn = "年支",
            rule = "寅午戌见戌，亥卯未见未，申子辰见辰，巳酉丑见丑",
            meaning = "华盖为艺术星、宗教星。命中带华盖，才艺出众，性情孤高，与宗教艺术有缘。",
            favorable = "利于艺术、宗教、哲学研究",
            unfavorable = "性孤僻、不善交际"
        ),
        ShenShaType.JIESHA to ShenShaRule(
            name = "劫煞", baseOn = "年支",
            rule = "寅午戌见亥，亥卯未见申，申子辰见巳，巳酉丑见寅",
            meaning = "劫煞为破耗之神。命中带劫煞，暗耗破财，多灾多难。需有吉神制化方吉。",
            favorable = "宜稳守",
            unfavorable = "不宜投资、冒险"
        ),
        ShenShaType.ZAISHA to ShenShaRule(
            name = "灾煞", baseOn = "年支",
            rule = "寅午戌见午，亥卯未见卯，申子辰见子，巳酉丑见酉",
            meaning = "灾煞为灾祸之神。命中带灾煞，易有意外灾祸、血光之灾。",
            favorable = "宜谨慎行事",
            unfavorable = "不宜冒险、远行"
        ),
        ShenShaType.WANGSHEN to ShenShaRule(
            name = "亡神", baseOn = "年支",
            rule = "寅午戌见巳，亥卯未见寅，申子辰见亥，巳酉丑见申",
            meaning = "亡神为诉讼牢狱之神。命中带亡神，易有官讼是非，严重者有牢狱之灾。",
            favorable = "宜守规矩",
            unfavorable = "不宜违法乱纪"
        ),
        ShenShaType.TIANYI_GUIREN to ShenShaRule(
            name = "天乙贵人", baseOn = "日干",
            rule = "甲戊庚牛羊，乙己鼠猴乡，丙丁猪鸡位，壬癸兔蛇藏，辛逢虎上是",
            meaning = "天乙贵人是最吉之神煞。命中带天乙贵人，逢凶化吉，遇难呈祥，一生荣显。",
            favorable = "诸事大吉，逢凶化吉",
            unfavorable = "无明显禁忌"
        ),
        ShenShaType.FUXING_GUIREN to ShenShaRule(
            name = "福星贵人", baseOn = "日干",
            rule = "甲丙见寅卯，乙丁辛见亥子，戊己壬癸见申酉",
            meaning = "福星贵人为福气之神。命中带福星贵人，一生平安福厚，不犯刑律，不受苦楚。",
            favorable = "平安福厚",
            unfavorable = "无明显禁忌"
        ),
        ShenShaType.XUETANG to ShenShaRule(
            name = "学堂", baseOn = "年干",
            rule = "甲见亥，乙见子，丙丁见寅卯，戊己见午，庚辛见申酉，壬癸见子丑",
            meaning = "学堂为学业之星。命中带学堂，学业必成，聪明出众，利登科第。",
            favorable = "利于学业、考试",
            unfavorable = "不宜荒废学业"
        ),
        ShenShaType.CIGUAN to ShenShaRule(
            name = "词馆", baseOn = "年干",
            rule = "甲见申，乙见酉，丙丁见巳午，戊己见申酉，庚辛见巳午，壬癸见申酉",
            meaning = "词馆为文采之星。命中带词馆，出口成章，文采风流，利文职仕途。",
            favorable = "利于文职、著述",
            unfavorable = "不宜从武"
        ),
        ShenShaType.TIANDE to ShenShaRule(
            name = "天德", baseOn = "年支",
            rule = "子午申，丑未酉，寅卯戌，卯辰亥，辰巳子，巳午丑，午未寅，未申卯，申酉子，酉戌丑，戌亥辰，亥子申",
            meaning = "天德为上天好生之德。命中带天德，化解一切凶煞，逢凶化吉，德高望重。",
            favorable = "诸事大吉，化解灾厄",
            unfavorable = "不宜作恶"
        ),
        ShenShaType.YUEDE to ShenShaRule(
            name = "月德", baseOn = "月支",
            rule = "寅午戌月德在丙辛，亥卯未月德在甲丁，申子辰月德在壬己，巳酉丑月德在庚癸",
            meaning = "月德为阴德之星。命中带月德，女性缘佳，逢凶化吉，慈祥乐善。",
            favorable = "利于女性、人际关系",
            unfavorable = "不宜刻薄待人"
        ),
        ShenShaType.JINYU to ShenShaRule(
            name = "金舆", baseOn = "年干",
            rule = "甲见辰，乙见巳，丙丁见酉，戊己见亥，庚见寅，辛见卯，壬见申，癸见丑",
            meaning = "金舆为车马之星。命中带金舆，得阴人之福，座驾体面，出行顺利。",
            favorable = "利于出行、得阴人帮助",
            unfavorable = "不宜炫富"
        ),
        ShenShaType.LU to ShenShaRule(
            name = "禄", baseOn = "日干",
            rule = "甲禄在寅，乙禄在卯，丙禄在巳，丁禄在午，戊禄在巳，己禄在午，庚禄在申，辛禄在酉，壬禄在亥，癸禄在子",
            meaning = "禄为俸禄之星。命中带禄，财运亨通，不缺钱花，衣俸无忧。",
            favorable = "利于财运、事业",
            unfavorable = "不宜挥霍"
        ),
        ShenShaType.KUIGANG to ShenShaRule(
            name = "魁罡", baseOn = "日柱",
            rule = "日柱逢庚辰、壬辰、戊戌、庚戌为魁罡",
            meaning = "魁罡为刚强之星。命中带魁罡，刚强果断，有权威，但女人贫寒。",
            favorable = "利刚强果断之事",
            unfavorable = "女人不宜太过刚强"
        ),
        ShenShaType.SANQI to ShenShaRule(
            name = "三奇", baseOn = "四柱",
            rule = "四柱逢甲戊庚为天上三奇，乙丙丁为地上三奇",
            meaning = "三奇为奇特之星。命中带三奇，奇才异能，非凡超群。",
            favorable = "利于特殊机遇、奇才异能",
            unfavorable = "不宜平凡度日"
        ),
        ShenShaType.DIWANG to ShenShaRule(
            name = "帝旺", baseOn = "十二长生",
            rule = "事物发展到顶峰的状态",
            meaning = "帝旺为旺极之神。命中带帝旺，事业发达，旺到极点，但需防盛极转衰。",
            favorable = "利于事业发展",
            unfavorable = "盛极防衰"
        ),
        ShenShaType.LINGGUAN to ShenShaRule(
            name = "临官", baseOn = "十二长生",
            rule = "事物生长到可以发挥作用的状态",
            meaning = "临官为官运之星。命中带临官，事业有成，官运亨通。",
            favorable = "利于仕途、事业",
            unfavorable = "不宜贪腐"
        ),
    )
}
